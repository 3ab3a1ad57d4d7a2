/*
 * Represents one news entry with a title, link, content, logo and two display flags, plus an
 * entity header. It is built either from stored values, including the local id, or from a
 * News.NewsEntry message, and isValid decides whether a built entry is usable. Nothing here
 * converts an entry back into a message, so data flows one way, from the received message into
 * this object.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import eu.ixdanix.gokarlsruhe.common.messages.News;

import java.util.UUID;

public class MNews {

    // Values
    private MEntityHeader mEntityHeader;
    private long mId;
    private UUID mUUID;
    private String mTitle;
    private String mUrl;
    private String mContent;
    private News.Logo mLogo;
    private boolean mWithJs;
    private boolean mWithLinks;



    /* Constructor */

    public MNews(MEntityHeader entityHeader, long id, UUID UUID, String title, String url, String content, News.Logo logo, boolean withJs, boolean withLinks)
    {
        this.setEntityHeader(entityHeader);
        this.setId(id);
        this.setUUID(UUID);
        this.setTitle(title);
        this.setUrl(url);
        this.setContent(content);
        this.setLogo(logo);
        this.setWithJs(withJs);
        this.setWithLinks(withLinks);
    }

    /**
     * Reads every field except the id, which stays 0 because the message has none.
     */
    public MNews(News.NewsEntry news)
    {
        // Without a header in the message, mEntityHeader stays null.
        if (news.hasHeader()) {
            this.setEntityHeader(new MEntityHeader(news.getHeader()));
        }
        // An empty UUID string leaves mUUID null, so isValid rejects the entry instead of
        // UUID.fromString throwing IllegalArgumentException here. A non-empty but malformed string
        // still throws.
        if(!news.getUuid().isEmpty()) {
            this.setUUID(UUID.fromString(news.getUuid()));
        }
        this.setTitle(news.getTitle());
        this.setContent(news.getContent());
        this.setUrl(news.getUrl());
        this.setLogo(news.getLogo());
        this.setWithJs(news.getWithJs());
        this.setWithLinks(news.getWithLinks());
    }



    /* Getter & Setter */

    public MEntityHeader getEntityHeader() {
        return mEntityHeader;
    }
    public void setEntityHeader(MEntityHeader entityHeader) {
        this.mEntityHeader = entityHeader;
    }

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public UUID getUUID() {
        return mUUID;
    }
    public void setUUID(UUID UUID) {
        this.mUUID = UUID;
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getContent() {
        return mContent;
    }
    public void setContent(String content) {
        this.mContent = content;
    }

    public News.Logo getLogo() {
        return mLogo;
    }
    public void setLogo(News.Logo logo) {
        this.mLogo = logo;
    }

    public boolean isWithJs() {
        return mWithJs;
    }
    public void setWithJs(boolean withJs) {
        this.mWithJs = withJs;
    }

    public boolean isWithLinks() {
        return mWithLinks;
    }
    public void setWithLinks(boolean withLinks) {
        this.mWithLinks = withLinks;
    }



    /* Others */

    public boolean isValid() {
        // Needs a UUID, a non-empty title, a logo, and at least a non-empty URL or content.
        // Protobuf strings arrive as non-null empty values. The header is not required.
        return this.mUUID != null &&
                this.mTitle != null &&
                !this.mTitle.isEmpty() &&
                ((this.mUrl != null && !this.mUrl.isEmpty()) || (this.mContent != null && !this.mContent.isEmpty())) &&
                this.mLogo != null;
    }

    public String toString() {
        // The header's own lines are appended at the end, and an absent header prints as null.
        return "[MNews] UUID: " + mUUID + " Title: " + mTitle + "\n" +
                "        Logo: " + mLogo + " WithJs: " + mWithJs + " WithLinks: " + mWithLinks + "\n" +
                "        Url: " + mUrl + "\n" +
                "        Content: " + mContent + "\n" +
                mEntityHeader;
    }


}
