/*
 * A persistable message record that TABLE_MAPPER maps field by field onto the FR_S_SYSTEMMESSAGE
 * table. SystemMessageDeal hands that mapper to a DAOSession to store instances. Instances are
 * filled through the argument constructors, and the creation time is the only field with a setter.
 */
package com.fr.fs.msg;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.Date;

/**
 * A platform message to one user. The type is a set of bit flags: 1 is a platform message, 16 the
 * built-in mobile push.
 */
public class SystemMessage {
    /**
     * The first argument of each mapper names a field of this class, and each column has the same
     * name. Column widths are 1000 for content and url and 255 for the other texts. id is the
     * primary key column.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(SystemMessage.class,
            new Table("FR_S_SYSTEMMESSAGE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("receiverId", Types.BIGINT, "receiverId", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("receiverName", Types.VARCHAR, "receiverName", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(1000), true),
                    new CommonFieldColumnMapper("url", Types.VARCHAR, "url", new ColumnSize(1000), true),
                    new CommonFieldColumnMapper("title", Types.VARCHAR, "title", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("type", Types.BIGINT, "type", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("senderId", Types.BIGINT, "senderId", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("groupId", Types.VARCHAR, "groupId", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, "createTime", new ColumnSize(0), true)
            });

    /**
     * Defaults to -1 for a message built in memory.
     */
    private long id = -1;
    private long receiverId;
    private String receiverName;
    private String content;
    private String url;
    private String title;
    /**
     * Bit flags as described on the class, so they combine: 17 is 1 | 16, both a platform message
     * and the mobile push.
     */
    private long type;
    private long senderId;
    private String groupId;
    /**
     * Set when the object is created, so a saved message records its construction time unless
     * setCreateTime replaces it first.
     */
    private Date createTime = new Date();

    public SystemMessage() {
    }

    /**
     * Delegates to the full constructor with a null groupId.
     */
    public SystemMessage(long receiverId, String receiverName, String content, String url, String title, long type, long senderId) {
        this(receiverId, receiverName, content, url, title, type, senderId, null);
    }

    public SystemMessage(long receiverId, String receiverName, String content, String url, String title, long type, long senderId, String groupId) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.content = content;
        this.url = url;
        this.title = title;
        this.type = type;
        this.senderId = senderId;
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
