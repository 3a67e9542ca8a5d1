/*
 * Stand-in for a DLNA media server (a device, not rebuilt): a jUPnP MediaServer whose
 * ContentDirectory holds one root container with a few video items, for browse and a
 * title search.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class DlnaMediaServer {
    static final List<Item> items = new ArrayList<Item>();

    @SuppressWarnings("unchecked")
    public static LocalDevice create(String udn, String name, String baseUrl, String... titles) throws Exception {
        items.clear();
        for (int i = 0; i < titles.length; i++) {
            items.add(new VideoItem("item" + i, "0", titles[i], "stand-in",
                    new Res(new org.jupnp.support.model.ProtocolInfo("http-get:*:video/mp4:*"), null, baseUrl + "/video" + i + ".mp4")));
        }
        LocalService<ContentDirectory> service = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
        service.setManager(new DefaultServiceManager<ContentDirectory>(service, ContentDirectory.class));
        return new LocalDevice(new DeviceIdentity(UDN.valueOf(udn)), new UDADeviceType("MediaServer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Stand-in servers"), new ModelDetails("StandInServer")),
                new LocalService[]{service});
    }

    public static class ContentDirectory extends AbstractContentDirectoryService {
        /**
         * Ignores objectID, browseFlag, filter and sort order, so every call pages the same flat
         * item list, even for BrowseMetadata, where a ContentDirectory that follows the UPnP
         * standard returns only the object asked for.
         */
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                                   long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
            return page(items, firstResult, maxResults);
        }

        @Override
        public BrowseResult search(String containerId, String searchCriteria, String filterString, long firstResult,
                                   long maxResults, SortCriterion[] orderBy) throws ContentDirectoryException {
            // The greedy leading .* keeps the last contains "..." term, matched against titles
            // only; containerId and any other criteria are ignored, and with no such term the
            // whole criteria string, lower-cased, is searched for in the titles.
            String wanted = searchCriteria.replaceFirst(".*contains\\s*\"([^\"]*)\".*", "$1").toLowerCase(Locale.US);
            List<Item> found = new ArrayList<Item>();
            for (Item item : items) {
                if (item.getTitle().toLowerCase(Locale.US).contains(wanted)) {
                    found.add(item);
                }
            }
            return page(found, firstResult, maxResults);
        }

        private BrowseResult page(List<Item> all, long firstResult, long maxResults) throws ContentDirectoryException {
            DIDLContent content = new DIDLContent();
            long end = maxResults == 0 ? all.size() : Math.min(all.size(), firstResult + maxResults);
            for (long i = firstResult; i < end; i++) {
                content.addItem(all.get((int) i));
            }
            try {
                return new BrowseResult(new DIDLParser().generate(content), content.getItems().size(), all.size());
            } catch (Exception e) {
                throw new ContentDirectoryException(501, e.toString());
            }
        }
    }
}
