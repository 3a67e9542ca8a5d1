/*
 * Stateless helpers: resource lookup by name, two dp-to-pixel conversions, reading a local video's
 * duration, and a RecyclerView decoration that spaces grid cells evenly by splitting each gap
 * between neighbouring cells.
 */
package utils;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class CommonUtils {
    /**
     * The id of the resource with this name and type in the app's package, or 0 when there is none.
     */
    public static int getIconRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int convertDipToPixels(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 10 dip at
        // density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds the same way for non-negative input, through applyDimension and Math.round: 10 dp
        // at 2.625 rounds 26.25 to 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The duration of a video file on the phone in milliseconds, or 0 when it can't be read.
     */
    public static long getLocalVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A null metadata value gives 0; a non-numeric one throws NumberFormatException, which
            // the RuntimeException catch turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Release errors are only printed, so they cannot replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Equal gaps between the cells of a grid; with includeEdge the outer edges get the gap too.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Cells fill row by row, so position modulo spanCount is the column.
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0 to 2 get left/right of 30/10, 20/20
                // and 10/30, so inner and outer gaps are all 30; only the first row gets a top.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Same numbers without edges give 0/20, 10/10 and 20/0, so inner gaps are 30 and
                // outer edges 0; rows after the first get the gap above them.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
