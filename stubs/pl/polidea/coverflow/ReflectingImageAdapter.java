// A small replacement for the cover flow library's reflecting adapter, written for this project
// from its callers: the images of a ResourceImageAdapter, each with its mirror image beneath.
package pl.polidea.coverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ReflectingImageAdapter extends BaseAdapter {
    private static final float REFLECTION_RATIO = 0.3f;
    private static final int REFLECTION_GAP = 4;
    private final ResourceImageAdapter source;
    private final SparseArray<Bitmap> reflected = new SparseArray<Bitmap>();

    public ReflectingImageAdapter(ResourceImageAdapter source) {
        this.source = source;
    }

    public int getCount() {
        return source.getCount();
    }

    /** The image at position with the lower part of it mirrored and fading out beneath. */
    public Bitmap getItem(int position) {
        Bitmap bitmap = reflected.get(position);
        if (bitmap == null) {
            Bitmap original = source.getItem(position);
            int width = original.getWidth();
            int height = original.getHeight();
            int reflectionHeight = Math.max(1, (int) (height * REFLECTION_RATIO));
            Matrix mirror = new Matrix();
            mirror.preScale(1, -1);
            Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, mirror, false);
            bitmap = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
            Paint fade = new Paint();
            fade.setShader(new LinearGradient(0, height + REFLECTION_GAP, 0, bitmap.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, height + REFLECTION_GAP, width, bitmap.getHeight(), fade);
            reflected.put(position, bitmap);
        }
        return bitmap;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(source.getContext());
        imageView.setImageBitmap(getItem(position));
        return imageView;
    }
}
