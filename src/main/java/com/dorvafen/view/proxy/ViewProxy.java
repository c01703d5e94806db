package com.dorvafen.view.proxy;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates View transform properties on older platforms. It installs itself as the view's
 * Animation, so every redraw reapplies the stored alpha and matrix.
 */
public final class ViewProxy extends Animation {

    /**
     * A constant identifying whether the current android version SDK is less
     * than honeycomb
     */
    public static final boolean PRE_HONEYCOMB =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * A cache of the proxies created for views
     */
    private static final WeakHashMap<View, ViewProxy> PROXIES =
            new WeakHashMap<View, ViewProxy>();

    /**
     * Gets a proxy for the given view and returns that one, or creates one and
     * stores it in the cache
     *
     * @param view The view to proxied on
     * @return Either a cached or a newly created proxy if not cached
     */
    public static ViewProxy wrap(View view) {
        ViewProxy proxy = PROXIES.get(view);
        // A cached proxy is reused only while it is still the view's animation. If another
        // animation replaced it, a fresh proxy is installed, starting again from default transform
        // values.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new ViewProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    /**
     * Camera used for the 3D rotations
     */
    private final Camera camera = new Camera();

    /**
     * Alpha, X and Y translation values of the view
     */
    private float mAlpha = 1;
    private float translationX;
    private float translationY;

    /**
     * Current scale, rotation and possible pivot point
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float pivotX;
    private float pivotY;
    private boolean hasPivot;

    /**
     * Bounds of the view before and after a change
     */
    private final RectF boundsBefore = new RectF();
    private final RectF boundsAfter = new RectF();

    /**
     * A weak reference to the view being animated
     */
    private final WeakReference<View> viewRef;

    /**
     * A new Matrix used for transformation calculations
     */
    private final Matrix mTempMatrix = new Matrix();

    /**
     * Constructs a proxy for the given view
     *
     * @param view The view to be anchored to
     */
    private ViewProxy(View view) {
        // Zero duration with fill-after keeps the transformation applied after the first frame
        // instead of letting it end.
        setDuration(0);
        setFillAfter(true);

        // Being the view's animation is what makes applyTransformation run on draw, and wrap
        // checks this identity.
        view.setAnimation(this);

        // Weak because a WeakHashMap value that strongly referenced its key view would keep that
        // entry from ever being dropped.
        viewRef = new WeakReference<View>(view);
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        // Alpha does not change the drawn area, so only the view itself is invalidated, with no
        // bounds work.
        if (mAlpha != alpha) {
            mAlpha = alpha;

            View v = viewRef.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    /**
     * Methods to get and set the pivot X value
     */
    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        // The first call always applies, even for the default 0, because it switches from the
        // center pivot to an explicit one. Setting only X leaves pivotY at 0, not the center.
        if (!hasPivot || this.pivotX != pivotX) {
            captureBounds();

            hasPivot = true;
            this.pivotX = pivotX;

            invalidateBounds();
        }
    }

    /**
     * Methods to get and set the pivot Y value
     */
    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            captureBounds();

            hasPivot = true;
            this.pivotY = pivotY;

            invalidateBounds();
        }
    }

    /**
     * Methods to get and set the rotation z value
     *
     * @return the value of the rotation as a float
     */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotationZ) {
        if (rotation != rotationZ) {
            // Each transform setter records the old bounds before changing the value, then
            // invalidates the union with the new bounds. This way both the vacated and the newly
            // covered areas are redrawn.
            captureBounds();
            rotation = rotationZ;
            invalidateBounds();
        }
    }


    /**
     * Methods to get and set the rotation x value
     *
     * @return the value of the rotation as a float
     */
    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    /**
     * Methods to get and set the rotation Y value
     *
     * @return the value of the rotation as a float
     */
    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    /**
     * Get and set the value of the scale in the X direction
     *
     * @return the values as specified by the scale in the x direction
     */
    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    /**
     * Get and set the value of the scale in the Y direction
     *
     * @return the values as specified by the scale in the y direction
     */
    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    /**
     * Get and set the value of the X scroll
     *
     * @return the X scroll of the view as specified by the scroll x
     */
    public int getScrollX() {
        // Scroll is not stored in the proxy: it reads and writes the view directly, giving 0 or
        // doing nothing once the view is gone.
        View v = viewRef.get();
        return v == null ? 0 : v.getScrollX();
    }

    public void setScrollX(int value) {
        View v = viewRef.get();
        if (v != null) {
            v.scrollTo(value, v.getScrollY());
        }
    }

    /**
     * Get and set the value of the Y scroll
     *
     * @return the Y scroll of the view as specified by the scroll y
     */
    public int getScrollY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getScrollY();
    }

    public void setScrollY(int value) {
        View v = viewRef.get();
        if (v != null) {
            v.scrollTo(v.getScrollX(), value);
        }
    }

    /**
     * Methods to get and set the translation X value
     *
     * @return the value of the translation as a float
     */
    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    /**
     * Methods to get and set the translation Y value
     *
     * @return the value of the translation as a float
     */
    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }


    /**
     * Methods to get and set the X value
     *
     * @return the value of the x as a float
     */
    public float getX() {
        View v = viewRef.get();
        // Position is layout left plus translation. For example, left 100 and translationX 50 give
        // x 150.
        return v == null ? 0 : v.getLeft() + translationX;
    }

    public void setX(float newX) {
        View v = viewRef.get();
        if (v != null) {
            // Stored as translation relative to layout. For example, left 100 and newX 150 give
            // translationX 50.
            setTranslationX(newX - v.getLeft());
        }
    }

    /**
     * Methods to get and set the Y value
     *
     * @return the value of the y as a float
     */
    public float getY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getTop() + translationY;
    }

    public void setY(float newY) {
        View v = viewRef.get();
        if (v != null) {
            setTranslationY(newY - v.getTop());
        }
    }

    /**
     * Captures the bound size of the view
     */
    private void captureBounds() {
        View v = viewRef.get();
        if (v != null) {
            computeBounds(boundsBefore, v);
        }
    }

    private void invalidateBounds() {
        View v = viewRef.get();
        // Without a parent there is nothing to invalidate, and boundsBefore keeps the captured
        // value.
        if (v == null || v.getParent() == null) {
            return;
        }

        final RectF after = boundsAfter;
        computeBounds(after, v);
        // Union with the pre-change bounds so the old area is cleared too. The floor and ceil
        // below round outward to cover fractional edges.
        after.union(boundsBefore);
        ((View) v.getParent()).invalidate((int) Math.floor(after.left),
                (int) Math.floor(after.top),
                (int) Math.ceil(after.right),
                (int) Math.ceil(after.bottom));
    }

    /**
     * Using the width and the height of the view, compute the new rectangular
     * bounds of the view
     *
     * @param rect A rectangle specifying the size and position of the view
     * @param view The view whose bounds are to be computed
     */
    private void computeBounds(RectF rect, View view) {
        // Start from the untransformed size, map it through the same matrix used for drawing, then
        // move it into parent coordinates by the layout position.
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix mtx = mTempMatrix;
        // Without rotation, buildMatrix only post-multiplies onto m, so m must start as identity.
        mtx.reset();
        buildMatrix(mtx, view);
        mtx.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());
        // Keep the edges ordered so that union and invalidate get a well-formed rect.
        if (rect.right < rect.left) {
            final float f = rect.left;
            rect.left = rect.right;
            rect.right = f;
        }
        if (rect.bottom < rect.top) {
            final float f = rect.top;
            rect.top = rect.bottom;
            rect.bottom = f;
        }
    }

    /**
     * Builds the transformation matrix for the view from rotation, scale and translation
     *
     * @param m    the matrix to write the transformation to
     * @param view the view to be affected
     */
    private void buildMatrix(Matrix m, View view) {
        final float contentWidth = view.getWidth();
        final float contentHeight = view.getHeight();

        // Without an explicit pivot the center is used. For example, a 200x100 view pivots at
        // (100, 50).
        final float pX = hasPivot ? pivotX : contentWidth / 2.0f;
        final float pY = hasPivot ? pivotY : contentHeight / 2.0f;

        final float rX = rotationX;
        final float rY = rotationY;
        final float rZ = rotation;
        if (rX != 0 || rY != 0 || rZ != 0) {
            final Camera camera = this.camera;

            // save and restore leave the shared camera unrotated for the next build.
            camera.save();
            camera.rotateX(rX);
            camera.rotateY(rY);
            camera.rotateZ(-rZ);
            camera.getMatrix(m);
            camera.restore();

            // The camera rotates about the origin; translating by the pivot before and after moves
            // the rotation center to (pX, pY).
            m.preTranslate(-pX, -pY);
            m.postTranslate(pX, pY);
        }

        final float sX = scaleX;
        final float sY = scaleY;
        if (sX != 1.0f || sY != 1.0f) {
            m.postScale(sX, sY);
            // Scale about the origin, then shift back by the pivot's share of the growth, so the
            // pivot stays fixed. For example, width 200, pivot 100 and scale 1.5 grow the width by
            // 100, giving a shift of -50.
            final float spreadX = (pX / contentWidth) * (sX * contentWidth - contentWidth);
            final float spreadY = (pY / contentHeight) * (sY * contentHeight - contentHeight);
            m.postTranslate(-spreadX, -spreadY);
        }

        // Translation is applied last, in pixels, unaffected by scale or rotation.
        m.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Once the view has been collected, the transformation is left untouched.
        View v = viewRef.get();
        if (v != null) {
            t.setAlpha(mAlpha);
            buildMatrix(t.getMatrix(), v);
        }
    }

}
