// Stand-in for the Google Maps SDK's MapView (play-services-maps): no tiles; draws the map's lines and markers on a plain ground.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws no tiles: a flat ground colour chosen by map type, then visible polylines as paths and
 * visible markers as icons or red dots with titles, all placed by a Web Mercator projection around
 * the camera target.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    // The lifecycle calls the app forwards: a map without tiles has nothing to load or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** The map is handed over from the main thread's queue, as the SDK does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void showInfoWindow(View window) {
        removeAllViews();
        // The SDK draws an info window as a still image above its marker; here the view itself is
        // added live at the top centre, and a click on it reaches the map's info-window listener.
        if (window != null) {
            window.setOnClickListener(v -> map.clickInfoWindow(map.getInfoWindowMarker()));
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0xff3b4a36 : 0xffe8e4dc);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.getPolylines()) {
            if (line.isVisible() && !line.getPoints().isEmpty()) {
                Path path = new Path();
                for (LatLng point : line.getPoints()) {
                    PointF p = project(point);
                    if (path.isEmpty()) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = project(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon == null) {
                paint.setColor(0xffe53935);
                canvas.drawCircle(p.x, p.y - 10 * density, 8 * density, paint);
            } else {
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(), p.y - marker.getAnchorV() * icon.getHeight(), null);
                canvas.restore();
            }
            if (marker.getTitle() != null) {
                paint.setColor(0xff000000);
                canvas.drawText(marker.getTitle(), p.x + 10 * density, p.y, paint);
            }
        }
    }

    /** Web Mercator around the camera's target, the world being 256dp wide at zoom 0. */
    private PointF project(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double scale = 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
        double x = (point.longitude - target.longitude) / 360.0 * scale;
        double y = (GoogleMap.mercatorY(target.latitude) - GoogleMap.mercatorY(point.latitude)) / (2 * Math.PI) * scale;
        return new PointF((float) x + getWidth() / 2f, (float) y + getHeight() / 2f);
    }
}
