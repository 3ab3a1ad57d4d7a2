/*
 * Holds one postal address on the app side and converts it to and from the Profiles.Address
 * protobuf message. An instance starts as a blank address of a given type, as a full set of stored
 * values including an id, or as a copy of a received message, and generateAddress turns it back
 * into a message. The id never goes into the message, so it exists only on the app side. The
 * setters do no checks, and generateAddress needs every field non-null, because protobuf builder
 * setters throw NullPointerException on null.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import eu.ixdanix.gokarlsruhe.common.messages.Profiles;

public class MAddress {

    // Values
    private long mId;
    private Profiles.AddressType mAddressType;
    private String mStreet;
    private String mNumber;
    private String mPLZ; // or ZIP, postal code
    private String mCity;
    private Profiles.ProfileDistrict mDistrict;



    /* Constructor */

    public MAddress(Profiles.AddressType addressType)
    {
        // An id of -1 marks an address with no stored id yet. The text fields start as empty
        // strings rather than null, so generateAddress can build a message from a fresh blank
        // address right away.
        this.setId(-1);
        this.setAddressType(addressType);
        this.setStreet("");
        this.setNumber("");
        this.setCity("");
        this.setPLZ("");
        this.setDistrict(Profiles.ProfileDistrict.NOTCHOOSEN);
    }

    public MAddress(long id, Profiles.AddressType addressType, String street, String number, String plz, String city, Profiles.ProfileDistrict district)
    {
        this.setId(id);
        this.setAddressType(addressType);
        this.setStreet(street);
        this.setNumber(number);
        this.setPLZ(plz);
        this.setCity(city);
        this.setDistrict(district);
    }

    /**
     * The message carries no id, so mId keeps the Java default of 0, not the -1 the blank
     * constructor uses. Callers who tell new addresses apart by -1 must set the id themselves
     * after this constructor.
     */
    public MAddress(Profiles.Address address)
    {
        // we don't need an id here
        this.setAddressType(address.getType());
        this.setStreet(address.getStreet());
        this.setNumber(address.getNumber());
        this.setPLZ(address.getPlz());
        this.setCity(address.getCity());
        this.setDistrict(address.getDistrict());
    }



    /* Generate methods for protobuf */

    public Profiles.Address generateAddress() {
        // Copies the type, street, number, PLZ, city and district into a new message; the id is
        // left out.
        return Profiles.Address.newBuilder()
                .setType(this.getAddressType())
                .setStreet(this.getStreet())
                .setNumber(this.getNumber())
                .setPlz(this.getPLZ())
                .setCity(this.getCity())
                .setDistrict(this.getDistrict())
                .build();
    }



    /* Getter & Setter */

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public Profiles.AddressType getAddressType() {
        return mAddressType;
    }
    public void setAddressType(Profiles.AddressType addressType) {
        this.mAddressType = addressType;
    }

    public String getStreet() {
        return mStreet;
    }
    public void setStreet(String street) {
        this.mStreet = street;
    }

    public String getNumber() {
        return mNumber;
    }
    public void setNumber(String house) {
        this.mNumber = house;
    }

    public String getPLZ() {
        return mPLZ;
    }
    public void setPLZ(String plz) {
        this.mPLZ = plz;
    }

    public String getCity() {
        return mCity;
    }
    public void setCity(String city) {
        this.mCity = city;
    }

    public Profiles.ProfileDistrict getDistrict() {
        return mDistrict;
    }
    public void setDistrict(Profiles.ProfileDistrict district) {
        this.mDistrict = district;
    }



    /* Others */

    public String toString() {
        // Spreads the values over three lines, so log output stays readable for a full address.
        return "[MAddress] Id: " + mId + " Type: " + mAddressType + "\n" +
                "           Street: " + mStreet + " Number: " + mNumber + "\n" +
                "           PLZ: " + mPLZ + " City: " + mCity + " District: " + mDistrict;
    }



}
