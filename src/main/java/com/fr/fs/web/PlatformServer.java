/*
 * Starts embedded Jetty with one servlet context that has sessions, maps PlatformServlet at
 * /platform, and passes the environment folder as the env init parameter. start returns the
 * running server.
 */
package com.fr.fs.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the platform servlet in embedded Jetty on localhost:
 * PlatformServer envFolder [port], then http://localhost:port/platform?op=..
 */
public class PlatformServer {

    public static void main(String[] args) throws Exception {
        // The port defaults to 8075. join blocks main until the server stops.
        start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8075).join();
    }

    /**
     * Port 0 takes a free port.
     */
    public static Server start(String envFolder, int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Bound to localhost only, so only this machine can connect.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        // Sessions are enabled because the servlet asks for a session id on each service call.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder holder = new ServletHolder(new PlatformServlet());
        holder.setInitParameter("env", envFolder);
        // Init order 0 makes the servlet's init run while the server starts, not on the first
        // request.
        holder.setInitOrder(0);
        context.addServlet(holder, "/platform");
        server.setHandler(context);
        server.start();
        return server;
    }
}
