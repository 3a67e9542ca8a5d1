/*
 * Host for the DLNA stand-in devices (a TV and a media server are devices, not rebuilt): a jUPnP
 * UpnpService of their own, bound to one address of this machine, that announces them and
 * answers their actions. It serves HTTP from a Jetty server of its own, since jUPnP's Jetty
 * container is one per process and the SDK's UPnP service holds it.
 */
package standin;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * Starts its UPnP service in the constructor, then adds each given device to the registry, and
 * shutdown stops that service. Its stream server is a ServletStreamServerImpl over OwnJetty, which
 * ignores the executor it is given, keeps only the latest registered servlet as the Jetty server's
 * handler, and starts that server when it is not yet started.
 */
public class UpnpHost {
    private final UpnpService upnpService;

    public UpnpHost(final String address, LocalDevice... devices) {
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceImpl.Configuration(address) {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new OwnJetty(),
                        networkAddressFactory.getStreamListenPort()));
            }
        });
        upnpService.startup();
        for (LocalDevice device : devices) {
            upnpService.getRegistry().addDevice(device);
        }
    }

    public void shutdown() {
        upnpService.shutdown();
    }

    private static class OwnJetty implements ServletContainerAdapter {
        private final Server server = new Server();

        public void setExecutorService(ExecutorService executorService) {
        }

        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            handler.setContextPath(contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
