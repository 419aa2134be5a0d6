/*
 * Saves a mobile push action from its JSON settings, loads it back, and runs it for two users. The
 * test then checks the saved system messages and the line written to push/pushed.txt. The users,
 * parameters and task name have to be set before doFileAction, which uses them for the recipients,
 * the content and the link. A second, bare action shows that settings without terminates or
 * content still run.
 */
package com.fr.mobile.push.entity;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.User;
import com.fr.fs.msg.SystemMessage;
import com.fr.fs.schedule.job.RunHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.dao.MobileContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushMSGOutputFileActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsRoundTripThenMessagesSavedAndPushed() throws Exception {
        // Prepares the environment in the temporary folder and returns it. Pushes are written
        // under it.
        File env = RunHelper.env(tmp.getRoot());
        User alice = RunHelper.addUser("alice", "alice@localhost");
        User bob = RunHelper.addUser("bob", "bob@localhost");
        JSONObject settings = new JSONObject("{\"frServerURL\":\"http://localhost:8075/webroot\",\"frServletURL\":\"http://localhost:8075/webroot/platform\","
                + "\"terminates\":[{\"terminate\":16,\"agentID\":\"a1\",\"agentIndex\":\"0\"},{\"terminate\":2,\"agentID\":\"a2\",\"agentIndex\":\"1\"}],"
                + "\"content\":{\"content\":\"Sales ${region}\",\"title\":\"Daily\",\"linkType\":0,\"type\":0}}");
        PushMSGOutputFileAction saved = (PushMSGOutputFileAction) new PushMSGOutputFileAction().analyzeJSON(settings);
        // Stores the action under action list id 7.
        saved.action2DB(7);

        PushMSGOutputFileAction action = (PushMSGOutputFileAction) MobileContext.createDAOSession().load(PushMSGOutputFileAction.class, saved.getId());
        assertEquals(7, action.getActionListId());
        assertEquals("Daily", action.getContent().getTitle());
        // Reading the settings also stores the servlet URL in FMobileConfig.
        assertEquals("http://localhost:8075/webroot/platform", FMobileConfig.getInstance().getFrServletURL());

        // the loaded action runs with its stored terminates
        action.setUserArray(new User[]{alice, bob});
        action.setParameters(Collections.singletonMap("region", "East"));
        action.setTaskName("daily");
        // No files are passed, so only the messages and the push are checked.
        action.doFileAction(new File[0]);
        JSONArray terminates = action.createJSONConfig().getJSONArray("terminates");
        assertEquals(2, terminates.length());

        List messages = new DAOSession(SystemMessage.TABLE_MAPPER).list(SystemMessage.class);
        // One message is saved for each user.
        assertEquals(2, messages.size());
        assertEquals(18L, ((SystemMessage) messages.get(0)).getType());
        String pushed = RunHelper.read(new File(env, "push/pushed.txt"));
        // A single push line covers both users.
        assertEquals(1, pushed.split("\n").length);
        JSONObject line = new JSONObject(pushed.trim());
        // ${region} is filled from the parameters given to the action.
        assertEquals("Sales East", line.getString("content"));
        assertEquals("[\"alice\",\"bob\"]", line.getJSONArray("users").toString());
        // The link is the servlet URL with op=sch and the task name.
        assertTrue(line.getString("url").startsWith("http://localhost:8075/webroot/platform?op=sch&taskName=daily"));

        // settings without terminates or content still run
        PushMSGOutputFileAction bare = (PushMSGOutputFileAction) new PushMSGOutputFileAction().analyzeJSON(
                new JSONObject("{\"frServerURL\":\"http://localhost\",\"frServletURL\":\"http://localhost/platform\"}"));
        bare.setUserArray(new User[]{alice});
        bare.setTaskName("daily");
        bare.doFileAction(new File[0]);
        // Missing terminates are written back as an empty array.
        assertEquals(0, bare.createJSONConfig().getJSONArray("terminates").length());
    }
}
