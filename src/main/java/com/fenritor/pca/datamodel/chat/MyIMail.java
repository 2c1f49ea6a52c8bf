package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

/**
 * A single mail. type and newInThread are not part of the JSON, so they are lost after serialize
 * and deserialize.
 */
public class MyIMail implements Serializator {
    private static final String ID = "id";
    private static final String TO = "to";
    private static final String SUBJECT = "subject";
    private static final String FROM = "from";
    private static final String READ = "read";
    private static final String MAIL_DATE = "mailDate";
    private static final String PATH = "path";
    private static final String GALLERY_UPDATE_REQUIRED = "galleryUpdateRequired";

    private long id = 0;
    private String to = "";
    private String from = "";
    private String subject = "";
    private boolean read = false;
    private long mailDate = 0;
    private String type = "";
    private String path = "";
    private boolean galleryUpdateRequired = false;
    private int newInThread = 0;

    public void setNewInThread(int newInThread) {
        this.newInThread = newInThread;
    }

    public int getNewInThread() {
        return newInThread;
    }

    /**
     * getLong and getBoolean throw on a missing key. The first failure skips every later field,
     * which keeps its previous value.
     */
    public void deserialize(JSONObject json) {

        try {
            this.id = json.getLong(ID);
            this.to = DataParser.getString(json, TO);
            this.from = DataParser.getString(json, FROM);
            this.subject = DataParser.getString(json, SUBJECT);
            this.read = json.getBoolean(READ);
            this.mailDate = json.getLong(MAIL_DATE);
            this.path = DataParser.getString(json, PATH);
            this.galleryUpdateRequired = json.getBoolean(GALLERY_UPDATE_REQUIRED);
        }
        catch (Exception e1) {
            PCAUtils.log(e1);
        }

    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();

        try {
            json.put(ID, this.id);
            json.put(TO, this.to);
            json.put(FROM, this.from);
            json.put(SUBJECT, this.subject);
            json.put(READ, this.read);
            json.put(MAIL_DATE, this.mailDate);
            json.put(PATH, this.path);
            json.put(GALLERY_UPDATE_REQUIRED, this.galleryUpdateRequired);
        }
        catch (Exception e) {
        }
        return json;
    }

    /**
     * Compares every serialized field except type and newInThread. It throws if this object's to,
     * from, subject or path is null. hashCode uses only id, which equal objects share.
     */
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof MyIMail) {
            MyIMail l = (MyIMail) o;
            res = this.id == l.id && this.to.equals(l.to) && this.from.equals(l.from) && this.subject.equals(l.subject)
                    && this.read == l.read && this.mailDate == l.mailDate && this.path.equals(l.path)
                    && this.galleryUpdateRequired == l.galleryUpdateRequired;
        }
        return res;
    }

    public int hashCode() {
        // 7*53 = 371 plus the 64-bit id folded into 32 bits.
        int hash = 7 * 53 + (int) (this.id ^ (this.id >>> 32));
        return hash;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Setting true requests the gallery at once, including when done through fill.
     */
    public void setGalleryUpdateRequired(boolean galleryUpdateRequired) {
        this.galleryUpdateRequired = galleryUpdateRequired;
        if (this.galleryUpdateRequired) {
            RequestMaker.getInstance().myGallery();
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMailDate(long mailDate) {
        this.mailDate = mailDate;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Only "U" means unread; any other value, null included, means read.
     */
    public void setRead(String read) {
        if ("U".equals(read)) {
            this.read = false;
        } else {
            this.read = true;
        }
    }
    
    public void setRead(boolean read) {
    	this.read = read;
    }

    public String getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public long getMailDate() {
        return mailDate;
    }

    public String getPath() {
        return path;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isGalleryUpdateRequired() {
        return galleryUpdateRequired;
    }

    public String toString() {
        return ChatData.getInstance().getProfileById(from).getNick();
    }

    public boolean isOutgoing() {
        return this.from.equals(ChatData.getInstance().getAccId());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A mail counts as system mail when the sender's nick is "CHAT-TEAM", ignoring case.
     */
    public boolean isSystem() {
        return ChatData.getInstance().getProfileById(this.getFrom()).getNick().equalsIgnoreCase("CHAT-TEAM");
    }

    /**
     * Copies every field except id, so callers match by id first. It goes through the setters, so
     * a true galleryUpdateRequired sends a gallery request.
     */
    public void fill(MyIMail value) {
        setFrom(value.from);
        setGalleryUpdateRequired(value.galleryUpdateRequired);
        setMailDate(value.mailDate);
        setNewInThread(value.newInThread);
        setPath(value.path);
        setRead(value.read);
        setSubject(value.subject);
        setTo(value.to);
        setType(value.type);
    }

	/**
	 * Only sends the request; the local read flag is left as it is.
	 */
	public void markRead() {
		RequestMaker.getInstance().markMessageRead(this.id);
	}
}
