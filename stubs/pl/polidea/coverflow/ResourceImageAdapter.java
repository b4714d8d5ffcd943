// A small replacement for the cover flow library's image adapter, written for this project from
// its callers: one image per drawable resource id.
package pl.polidea.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ResourceImageAdapter extends BaseAdapter {
    private final Context context;
    private int[] resourceIds = new int[0];
    private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    public ResourceImageAdapter(Context context) {
        this.context = context;
    }

    public void setResources(int[] resourceIds) {
        this.resourceIds = resourceIds;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return resourceIds.length;
    }

    /** The image at position, decoded once per resource id. */
    public Bitmap getItem(int position) {
        Bitmap bitmap = bitmaps.get(resourceIds[position]);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds[position]);
            bitmaps.put(resourceIds[position], bitmap);
        }
        return bitmap;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setImageBitmap(getItem(position));
        return imageView;
    }
}
