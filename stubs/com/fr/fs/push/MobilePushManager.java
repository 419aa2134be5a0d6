// Stand-in for the outside mobile push service (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.fs.push;

import com.fr.base.FRContext;
import com.fr.fs.msg.SystemMessage;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the mobile push service: each push is appended as one JSON line to
 * &lt;env&gt;/push/pushed.txt instead of going to the users' devices.
 */
public class MobilePushManager {
    private static final MobilePushManager INSTANCE = new MobilePushManager();

    public static MobilePushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void push(SystemMessage message, String[] userNames) throws Exception {
        JSONObject line = JSONObject.create().put("users", new JSONArray(userNames)).put("title", message.getTitle())
                .put("content", message.getContent()).put("url", message.getUrl()).put("type", message.getType())
                .put("groupId", message.getGroupId());
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "push", "pushed.txt"));
        StableUtils.mkdirs(file.getParentFile());
        Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            w.write(line.toString() + "\n");
        } finally {
            w.close();
        }
    }
}
