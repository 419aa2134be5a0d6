/*
 * Boots the platform in init and dispatches requests in service. init sets the environment, checks
 * that the database is reachable, initialises the user control, starts plates and processes, then
 * fills an op to cmd to action table. service tries that table first, then a plate's service for
 * the op, and otherwise answers 404. Exceptions become 403 or 500, and destroy stops the plates.
 */
package com.fr.fs.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateController;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.fs.web.service.FSSetAuthGetFilterDPUsersAction;
import com.fr.fs.web.service.FSSetAuthGetFilterForgedUsersAction;
import com.fr.fs.web.service.FSSetAuthGetFilterUserInfoAction;
import com.fr.fs.web.service.FSSetAuthGetForgedUserAuthAction;
import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.web.J2EEContainer;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.reportprocess.ProcessManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's servlet. ?op=fs_set&cmd=.. runs the user-picker commands, ?op=fs_load&cmd=login
 * signs in, any other op goes to the service of a started module that answers it.
 */
public class PlatformServlet extends HttpServlet {

    /**
     * Written only during init and read by service afterwards.
     */
    private Map<String, Map<String, ActionNoSessionCMD>> commands = new HashMap<String, Map<String, ActionNoSessionCMD>>();

    public void init() throws ServletException {
        String env = getInitParameter("env");
        // Without the env init parameter, the current environment is left unchanged.
        if (env != null) {
            FRContext.setCurrentEnv(new Env(env));
        }
        J2EEContainer.init(getServletContext());
        try {
            // Opens and closes one connection only so that init fails early when the database
            // cannot be reached.
            PlatformXDB.getDB().createConnection().close();
        } catch (Exception e) {
            throw new ServletException("platform database", e);
        }
        // These start-up steps run only after the database check has passed.
        FSConfig.getInstance().getControl().init();
        PlateController.startPlates();
        ProcessManager.init();
        register("fs_set", new FSSetAuthGetFilterDPUsersAction(), new FSSetAuthGetFilterForgedUsersAction(),
                new FSSetAuthGetFilterUserInfoAction(), new FSSetAuthGetForgedUserAuthAction());
        register("fs_load", new FSLoadLoginAction());
    }

    /**
     * Commands are keyed by getCMD(), so two with the same name keep the last. Registering an op
     * again replaces its whole map.
     */
    private void register(String op, ActionNoSessionCMD... cmds) {
        Map<String, ActionNoSessionCMD> map = new HashMap<String, ActionNoSessionCMD>();
        for (ActionNoSessionCMD cmd : cmds) {
            map.put(cmd.getCMD(), cmd);
        }
        commands.put(op, map);
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String op = req.getParameter("op");
        try {
            Map<String, ActionNoSessionCMD> cmds = op == null ? null : commands.get(op);
            // A missing cmd parameter finds nothing, so the request falls through to the plate
            // services.
            ActionNoSessionCMD cmd = cmds == null ? null : cmds.get(req.getParameter("cmd"));
            if (cmd != null) {
                cmd.actionCMD(req, res);
                return;
            }
            Service service = op == null ? null : PlateController.getService(op);
            if (service != null) {
                // getSession(true) creates a session when none exists, so every service call gets
                // a session id.
                service.process(req, res, op, req.getSession(true).getId());
                return;
            }
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "no handler for op=" + op);
        } catch (NoPrivilegeException e) {
            // Caught before the general handler. The body carries only the exception class name.
            res.sendError(HttpServletResponse.SC_FORBIDDEN, NoPrivilegeException.class.getName());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Logged with its stack, then the exception's text goes back in the 500 body.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
        }
    }

    /**
     * Plates stop first, then the servlet-stop event is fired.
     */
    public void destroy() {
        PlateController.stopPlates();
        ServletContext.fireServletStop();
    }
}
