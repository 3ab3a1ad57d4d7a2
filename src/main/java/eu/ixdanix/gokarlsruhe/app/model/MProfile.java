/*
 * Holds one user's profile, meaning an age range, a gender, a profession, a home and a work
 * address and an entity header, and converts it from the Profiles.UserProfile message. It can be
 * filled with defaults, with explicit values or from a message. copy() starts from a default
 * profile and copies values into that profile's own new header and address objects, so the copy
 * shares none of them with the source. updateProfile merges a second profile into this one field
 * by field, writes address changes into the addresses this profile already holds, and reports
 * whether anything changed.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import eu.ixdanix.gokarlsruhe.common.messages.Profiles;

/**
 * Stores the profile of a user
 * 
 */
public class MProfile {

    private MEntityHeader mEntityHeader;

    private Profiles.ProfileAge mAge;

    private Profiles.ProfileGender mGender;

    private String mProfession;

    private MAddress mHomeAddress;

    private MAddress mWorkAddress;

    /**
     * Fills every field with a non-null default: a fresh header, age RANGE_10TO17, gender NEITHER,
     * an empty profession and new addresses typed HOME and WORK. copy() depends on this, since it
     * writes straight into the new header and addresses.
     */
    public MProfile() {
        super();
        setEntityHeader(new MEntityHeader());
        setAge(Profiles.ProfileAge.RANGE_10TO17);
        setGender(Profiles.ProfileGender.NEITHER);
        setProfession("");
        setHomeAddress(new MAddress(Profiles.AddressType.HOME));
        setWorkAddress(new MAddress(Profiles.AddressType.WORK));
    }

    /**
     * Stores the given references without checks. copy() tolerates a null header or address;
     * updateProfile needs non-null addresses and profession.
     */
    public MProfile(MEntityHeader entityHeader, Profiles.ProfileAge age, Profiles.ProfileGender gender,
            String profession, MAddress homeAddress, MAddress workAddress) {
        super();
        setEntityHeader(entityHeader);
        setAge(age);
        setGender(gender);
        setProfession(profession);
        setHomeAddress(homeAddress);
        setWorkAddress(workAddress);
    }

    public MProfile(Profiles.UserProfile profile) {
        super();
        // Without a header in the message, the header stays null. The addresses are built from
        // getHome and getWork whether or not the message set them.
        if (profile.hasHeader()) {
            setEntityHeader(new MEntityHeader(profile.getHeader()));
        }
        setAge(profile.getAge());
        setGender(profile.getGender());
        setProfession(profile.getProfession());
        setHomeAddress(new MAddress(profile.getHome()));
        setWorkAddress(new MAddress(profile.getWork()));
    }

    /**
     * Returns a separate profile. Only the header's three timestamps and disabled flag are carried
     * over, plus each address's id, street, number, PLZ, city and district. The address types stay
     * HOME and WORK from the default constructor.
     */
    public MProfile copy() {
        MProfile profile = new MProfile();

        // A null header here leaves the copy with its fresh default header rather than null.
        if (getEntityHeader() != null) {
            profile.getEntityHeader().setTimestampCreated(getEntityHeader().getTimestampCreated());
            profile.getEntityHeader().setTimestampReceived(getEntityHeader().getTimestampReceived());
            profile.getEntityHeader().setTimestampLastModified(getEntityHeader().getTimestampLastModified());
            profile.getEntityHeader().setIsDisabled(getEntityHeader().getIsDisabled());
        }

        profile.setAge(getAge());
        profile.setGender(getGender());
        profile.setProfession(getProfession());

        // A null home address on this profile leaves the copy's default address in place.
        if (getHomeAddress() != null) {
            profile.getHomeAddress().setId(getHomeAddress().getId());
            profile.getHomeAddress().setStreet(getHomeAddress().getStreet());
            profile.getHomeAddress().setNumber(getHomeAddress().getNumber());
            profile.getHomeAddress().setPLZ(getHomeAddress().getPLZ());
            profile.getHomeAddress().setCity(getHomeAddress().getCity());
            profile.getHomeAddress().setDistrict(getHomeAddress().getDistrict());
        }

        // Same for the work address.
        if (getWorkAddress() != null) {
            profile.getWorkAddress().setId(getWorkAddress().getId());
            profile.getWorkAddress().setStreet(getWorkAddress().getStreet());
            profile.getWorkAddress().setNumber(getWorkAddress().getNumber());
            profile.getWorkAddress().setPLZ(getWorkAddress().getPLZ());
            profile.getWorkAddress().setCity(getWorkAddress().getCity());
            profile.getWorkAddress().setDistrict(getWorkAddress().getDistrict());
        }

        return profile;
    }

    public MEntityHeader getEntityHeader() {
        return mEntityHeader;
    }

    public void setEntityHeader(MEntityHeader mEntityHeader) {
        this.mEntityHeader = mEntityHeader;
    }

    public Profiles.ProfileAge getAge() {
        return mAge;
    }

    public void setAge(Profiles.ProfileAge mAge) {
        this.mAge = mAge;
    }

    public Profiles.ProfileGender getGender() {
        return mGender;
    }

    public void setGender(Profiles.ProfileGender mGender) {
        this.mGender = mGender;
    }

    public String getProfession() {
        return mProfession;
    }

    public void setProfession(String mProfession) {
        this.mProfession = mProfession;
    }

    public MAddress getHomeAddress() {
        return mHomeAddress;
    }

    public void setHomeAddress(MAddress mHomeAddress) {
        this.mHomeAddress = mHomeAddress;
    }

    public MAddress getWorkAddress() {
        return mWorkAddress;
    }

    public void setWorkAddress(MAddress mWorkAddress) {
        this.mWorkAddress = mWorkAddress;
    }

    @Override
    public String toString() {
        return "[MProfile] Age: " + mAge + " Gender: " + mGender + " Profession: " + mProfession + "\n" + mHomeAddress
                + "\n" + mWorkAddress + "\n" + mEntityHeader;
    }

    /**
     * Copies each differing field of profileNew into this profile and returns true if at least one
     * differed. Example: if only the work city differs, only mWorkAddress's city is set and the
     * result is true; identical profiles return false and change nothing. Both profiles need
     * non-null addresses, and this profile needs non-null profession, street, number, PLZ and
     * city, because equals is called on them.
     */
    public boolean updateProfile(MProfile profileNew) {
        boolean isChanged = false;

        // Age and gender are enums, so comparing them with != is enough.
        if (this.mAge != profileNew.getAge()) {
            this.mAge = profileNew.getAge();
            isChanged = true;
        }

        if (this.mGender != profileNew.getGender()) {
            this.mGender = profileNew.getGender();
            isChanged = true;
        }

        if (!this.mProfession.equals(profileNew.getProfession())) {
            this.mProfession = profileNew.getProfession();
            isChanged = true;
        }

        // Address changes go into the existing MAddress objects, so their id and type stay those
        // of this profile.
        if (!this.mHomeAddress.getStreet().equals(profileNew.getHomeAddress().getStreet())) {
            this.mHomeAddress.setStreet(profileNew.getHomeAddress().getStreet());
            isChanged = true;
        }
        if (!this.mHomeAddress.getNumber().equals(profileNew.getHomeAddress().getNumber())) {
            this.mHomeAddress.setNumber(profileNew.getHomeAddress().getNumber());
            isChanged = true;
        }
        if (!this.mHomeAddress.getPLZ().equals(profileNew.getHomeAddress().getPLZ())) {
            this.mHomeAddress.setPLZ(profileNew.getHomeAddress().getPLZ());
            isChanged = true;
        }
        if (!this.mHomeAddress.getCity().equals(profileNew.getHomeAddress().getCity())) {
            this.mHomeAddress.setCity(profileNew.getHomeAddress().getCity());
            isChanged = true;
        }
        if (this.mHomeAddress.getDistrict() != profileNew.getHomeAddress().getDistrict()) {
            this.mHomeAddress.setDistrict(profileNew.getHomeAddress().getDistrict());
            isChanged = true;
        }

        if (!this.mWorkAddress.getStreet().equals(profileNew.getWorkAddress().getStreet())) {
            this.mWorkAddress.setStreet(profileNew.getWorkAddress().getStreet());
            isChanged = true;
        }
        if (!this.mWorkAddress.getNumber().equals(profileNew.getWorkAddress().getNumber())) {
            this.mWorkAddress.setNumber(profileNew.getWorkAddress().getNumber());
            isChanged = true;
        }
        if (!this.mWorkAddress.getPLZ().equals(profileNew.getWorkAddress().getPLZ())) {
            this.mWorkAddress.setPLZ(profileNew.getWorkAddress().getPLZ());
            isChanged = true;
        }
        if (!this.mWorkAddress.getCity().equals(profileNew.getWorkAddress().getCity())) {
            this.mWorkAddress.setCity(profileNew.getWorkAddress().getCity());
            isChanged = true;
        }
        if (this.mWorkAddress.getDistrict() != profileNew.getWorkAddress().getDistrict()) {
            this.mWorkAddress.setDistrict(profileNew.getWorkAddress().getDistrict());
            isChanged = true;
        }

        return isChanged;
    }
}
