/*
 * Holds a signed-in user's account data and an MProfile. The account data covers ids, token,
 * names, mail, avatar and a flag for registration with the app server. generateUserProfile turns
 * the user and profile into a Profiles.UserProfile message, and updateProfile writes such a
 * message back into the held profile while keeping the local address ids.
 * updateGoogleUserInformation merges the account fields that can change from another MUser and
 * reports whether any differed.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.text.TextUtils;

import eu.ixdanix.gokarlsruhe.common.messages.Profiles;

public class MUser {

    private long mUserId;

    private String mGoogleId;

    private String mIdToken;

    private String mAccountType;

    private String mFirstName;

    private String mLastName;

    private String mEmail;

    private String mAvatarUrl;

    private boolean mRegisteredWithAppServer;

    private MProfile mProfile;

    /**
     * Leaves every field at its default, including a null profile, which updateProfile does not
     * handle.
     */
    public MUser() {
        super();
    }

    /**
     * Unlike the no-argument constructor, this one gives the user a default MProfile, so
     * updateProfile can be called right away.
     */
    public MUser(long userId, String googleId, String idToken, String accountType, String firstName, String lastName,
            String email, String avatarUrl, boolean registeredWithAppServer) {
        super();
        setUserId(userId);
        setGoogleId(googleId);
        setIdToken(idToken);
        setAccountType(accountType);
        setFirstName(firstName);
        setLastName(lastName);
        setEmail(email);
        setAvatarUrl(avatarUrl);
        setRegisteredWithAppServer(registeredWithAppServer);
        setProfile(new MProfile());
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mId) {
        this.mUserId = mId;
    }

    public String getGoogleId() {
        return mGoogleId;
    }

    public void setGoogleId(String mGoogleId) {
        this.mGoogleId = mGoogleId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public void setIdToken(String mIdToken) {
        this.mIdToken = mIdToken;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public void setAccountType(String mAccountType) {
        this.mAccountType = mAccountType;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public boolean isRegisteredWithAppServer() {
        return mRegisteredWithAppServer;
    }

    public void setRegisteredWithAppServer(boolean mRegisteredWithAppServer) {
        this.mRegisteredWithAppServer = mRegisteredWithAppServer;
    }

    public MProfile getProfile() {
        return mProfile;
    }

    public void setProfile(MProfile mProfile) {
        this.mProfile = mProfile;
    }

    /**
     * Returns null when there is no profile. The header, home and work are set only when non-null.
     * Protobuf builder setters reject null strings, so the Google id, profession, names and mail
     * must be non-null here.
     */
    public Profiles.UserProfile generateUserProfile() {
        Profiles.UserProfile userProfile = null;

        if (getProfile() != null) {
            Profiles.UserProfile.Builder builder = Profiles.UserProfile.newBuilder().setGoogleId(getGoogleId())
                    .setGender(getProfile().getGender()).setAge(getProfile().getAge())
                    .setProfession(getProfile().getProfession()).setFirstName(getFirstName()).setLastName(getLastName())
                    .setMail(getEmail());

            if (getProfile().getEntityHeader() != null) {
                builder = builder.setHeader(getProfile().getEntityHeader().generateEntityHeader());
            }
            if (getProfile().getHomeAddress() != null) {
                builder = builder.setHome(getProfile().getHomeAddress().generateAddress());
            }
            if (getProfile().getWorkAddress() != null) {
                builder = builder.setWork(getProfile().getWorkAddress().generateAddress());
            }

            userProfile = builder.build();
        }

        return userProfile;
    }

    /**
     * Updates the profile of the user
     */
    public void updateProfile(Profiles.UserProfile profile) {
        // A message without a header keeps the current header.
        if (profile.hasHeader()) {
            getProfile().setEntityHeader(new MEntityHeader(profile.getHeader()));
        }
        getProfile().setAge(profile.getAge());
        getProfile().setGender(profile.getGender());
        getProfile().setProfession(profile.getProfession());

        // Keeps the local address ids and takes all other address fields from the message.
        // Example: a home address with id 7 stays id 7 after the update. A missing address gets
        // -1, the id of an address not yet stored.
        long oldHomeId = getProfile().getHomeAddress() != null ? getProfile().getHomeAddress().getId() : -1L;
        // The addresses are replaced by new objects, so references held to the old ones no longer
        // follow the profile.
        getProfile().setHomeAddress(new MAddress(profile.getHome()));
        getProfile().getHomeAddress().setId(oldHomeId);

        long oldWorkId = getProfile().getWorkAddress() != null ? getProfile().getWorkAddress().getId() : -1L;
        getProfile().setWorkAddress(new MAddress(profile.getWork()));
        getProfile().getWorkAddress().setId(oldWorkId);
    }

    /**
     * Updates the ID token, name, mail and avatar url
     */
    public boolean updateGoogleUserInformation(MUser user) {
        boolean isChanged = false;

        if (!TextUtils.equals(this.mIdToken, user.getIdToken())) {
            this.mIdToken = user.getIdToken();
            isChanged = true;
        }
        if (!TextUtils.equals(this.mFirstName, user.getFirstName())) {
            this.mFirstName = user.getFirstName();
            isChanged = true;
        }
        if (!TextUtils.equals(this.mLastName, user.getLastName())) {
            this.mLastName = user.getLastName();
            isChanged = true;
        }
        if (!TextUtils.equals(this.mEmail, user.getEmail())) {
            this.mEmail = user.getEmail();
            isChanged = true;
        }
        if (!TextUtils.equals(this.mAvatarUrl, user.getAvatarUrl())) {
            this.mAvatarUrl = user.getAvatarUrl();
            isChanged = true;
        }

        return isChanged;
    }

    // Overrides

    @Override
    public String toString() {
        // A null profile adds nothing after the last line break.
        return "[MUser] GoogleId: " + mGoogleId + " AccountType: " + mAccountType + "\n       FirstName: " + mFirstName
                + " LastName: " + mLastName + " Email: " + mEmail + "\n       Avatar: " + mAvatarUrl
                + "\n       Registered with AppServer: " + mRegisteredWithAppServer + "\n       ID-Token: " + mIdToken
                + "\n" + (mProfile != null ? mProfile.toString() : "");
    }
}
