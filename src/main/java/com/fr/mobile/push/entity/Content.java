/*
 * A push message's content, held as a row of PUSHMSG_CONTENT and as JSON. createJSONConfig and
 * analyzeJSON use the same seven keys, so a content written by one is read back unchanged by the
 * other. MobileContext's sessions save and load it through TABLE_MAPPER, whose columns share the
 * field names.
 */
package com.fr.mobile.push.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.sql.Types;

/**
 * What a mobile push says: title, text, link (type 0 = the task's result page) and optional media.
 */
public class Content implements Serializable {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Content.class,
            new Table("PUSHMSG_CONTENT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(1000), true),
                    new CommonFieldColumnMapper("title", Types.VARCHAR, "title", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("linkType", Types.INTEGER, "linkType", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("withLink", Types.VARCHAR, "withLink", new ColumnSize(1000), true),
                    new CommonFieldColumnMapper("type", Types.INTEGER, "type", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("mediaId", Types.VARCHAR, "mediaId", new ColumnSize(255), true)
            });

    /**
     * -1 marks a content with no id, both when it is newly built and when analyzeJSON finds no
     * "id" key.
     */
    private long id = -1;
    private String content;
    private String title;
    private int linkType;
    private String withLink;
    private int type;
    private String mediaId;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getWithLink() {
        return withLink;
    }

    public int getType() {
        return type;
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Media uploaded with the settings must be kept on disk.
     */
    public boolean needPersistence() {
        // Decided by mediaId alone; the other fields never matter.
        return StringUtils.isNotBlank(mediaId);
    }

    public JSONObject createJSONConfig() throws JSONException {
        return JSONObject.create().put("id", id).put("content", content).put("title", title).put("linkType", linkType)
                .put("withLink", withLink).put("type", type).put("mediaId", mediaId);
    }

    public static Content analyzeJSON(JSONObject jo) {
        // A null object gives a null content, not an empty one.
        if (jo == null) {
            return null;
        }
        Content c = new Content();
        // has is checked first, so an absent id gives -1 and matches a new Content rather than
        // taking whatever optLong defaults to.
        c.id = jo.has("id") ? jo.optLong("id") : -1;
        // Absent strings become null and absent numbers 0, so {"title":"Hi"} yields linkType 0 and
        // a null content, link and mediaId.
        c.content = jo.optString("content", null);
        c.title = jo.optString("title", null);
        c.linkType = jo.optInt("linkType", 0);
        c.withLink = jo.optString("withLink", null);
        c.type = jo.optInt("type", 0);
        c.mediaId = jo.optString("mediaId", null);
        return c;
    }
}
