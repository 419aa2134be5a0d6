// Stand-in for the outside SMS service (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.fs.sms;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stand-in for the SMS service. Templates are read from &lt;env&gt;/resources/sms.properties
 * (template.&lt;id&gt;=text with #placeholders#; SMS is set up when the file exists); a sent SMS is the filled template
 * appended to &lt;env&gt;/sms/sent.txt with its time and user.
 */
public class SMSManager {
    private static final SMSManager INSTANCE = new SMSManager();

    public static SMSManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSMSEnable() {
        return new File(FRContext.getCurrentEnv().getPath(), "resources/sms.properties").isFile();
    }

    public synchronized void sendSMS(String templateId, JSONObject params, String userName, String mobile) throws Exception {
        String text = settings().getProperty("template." + templateId);
        if (text == null) {
            throw new Exception("No SMS template " + templateId);
        }
        for (Iterator it = params.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            text = text.replace(key, params.optString(key));
        }
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "sms", "sent.txt"));
        StableUtils.mkdirs(file.getParentFile());
        Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            w.write(new Date() + "\t" + userName + "\t" + mobile + "\t" + text + "\n");
        } finally {
            w.close();
        }
    }

    private static Properties settings() {
        Properties p = new Properties();
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "resources", "sms.properties"));
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return p;
    }
}
