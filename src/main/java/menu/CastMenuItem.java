/*
 * Bottom-sheet menu entry for one cast target Renderer. It shows a cast icon normally and a
 * cast-connected icon when the entry is selected.
 */
package menu;

import android.content.Context;

import com.kennyc.bottomsheet.R;
import com.kennyc.bottomsheet.menu.OtherMenu;
import com.calbeza.dlnasdk.Renderer;

public class CastMenuItem extends OtherMenu {
    public String title = "";
    public Renderer mRenderer;

    public CastMenuItem(Context mContext,String title, Renderer renderer) {
        super(mContext,title);

        this.mRenderer = renderer;
        // The title field takes the renderer's friendly name, not the title argument, which goes
        // only to the superclass. A null renderer throws here.
        this.title = renderer.friendlyName;
        this.setIcon(R.drawable.ic_cast_black_48dp);
        this.setSelectedIcon(R.drawable.ic_cast_connected_googblue_48dp);

    }

    public Renderer getRenderer() {
        return mRenderer;
    }
}
