package unnamed;

import android.graphics.Color;

/**
 * Drop shadow built from five animated values, each registered on the layer with this as listener.
 * The shadow paint is recomputed only after one of them reports a change.
 */
public final class ShadowEffect implements ChangeListener {
    public final ColorValue color;
    public final FloatValue alpha;
    public final FloatValue angle;
    public final FloatValue distance;
    public final FloatValue radius;
    /**
     * Starts true so the first draw always sets the shadow layer.
     */
    public boolean dirty = true;
    public final Object parent;

    public ShadowEffect(ChangeListener parent, BaseLayer layer, ShadowParams params) {
        this.parent = parent;
        this.color = (ColorValue) ((ColorSource) params.color).createAnimation();
        this.color.addListener(this);
        layer.addAnimation(this.color);
        this.alpha = (FloatValue) ((FloatSource) params.alpha).createAnimation();
        this.alpha.addListener(this);
        layer.addAnimation(this.alpha);
        this.angle = (FloatValue) ((FloatSource) params.angle).createAnimation();
        this.angle.addListener(this);
        layer.addAnimation(this.angle);
        this.distance = (FloatValue) ((FloatSource) params.distance).createAnimation();
        this.distance.addListener(this);
        layer.addAnimation(this.distance);
        this.radius = (FloatValue) ((FloatSource) params.radius).createAnimation();
        this.radius.addListener(this);
        layer.addAnimation(this.radius);
    }

    @Override
    public final void onChange() {
        // Marks dirty before notifying the parent, so a redraw it triggers recomputes the shadow.
        this.dirty = true;
        ((ChangeListener) this.parent).onChange();
    }

    public final void draw(PaintTarget paint) {
        if (this.dirty) {
            this.dirty = false;
            // angle is given in degrees
            double radians = ((Float) this.angle.getValue()).floatValue() * 0.017453292519943295;
            float distance = (Float) this.distance.getValue();
            float dx = (float) Math.sin(radians) * distance;
            // Adding pi flips the cosine, so angle 0 gives dx 0, dy -distance (straight up), and
            // angle 90 gives dx distance, dy 0.
            float dy = (float) Math.cos(radians + 3.141592653589793) * distance;
            int color = (Integer) this.color.getValue();
            // The rounded alpha value replaces the color's own alpha and is expected in 0..255.
            paint.setShadowLayer(((Float) this.radius.getValue()).floatValue(), dx, dy, Color.argb(Math.round(((Float) this.alpha.getValue()).floatValue()), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Only the alpha value gets the callback.
     */
    public final void bindListener(Listener listener) {
        this.alpha.setValueCallback(new BindingListener(listener));
    }
}
