package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Preconditions;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Base FloatingActionButton behaviour: state animators, icon matrix, padding, shape, and syncing a
 * BottomAppBar with the button's transforms.
 */
public abstract class FloatingActionButtonImpl {
    public float rotation;
    /**
     * The constructor adds these sets from most to least specific and ends with the empty set.
     */
    public static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] HOVERED_FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] HOVERED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] EMPTY_STATE_SET = new int[0];
    public int animState = 0;
    public Animator currentAnimator;
    public boolean paddingEnabled = true;
    public float scale = 1f;
    public final Rect padding = new Rect();
    public final RectF fabRect = new RectF();
    public final RectF imageRect = new RectF();
    public final Matrix imageMatrix = new Matrix();
    public MotionSpec elevationAnimator;
    public MotionSpec hoveredAnimator;
    public MotionSpec focusedAnimator;
    public ButtonStateAnimator iconAnimator;
    public MotionSpec enabledAnimator;
    public MaterialShapeDrawable shapeDrawable;
    public LayerDrawable contentBackground;
    public Drawable rippleDrawable;
    public boolean shadowPaddingEnabled;
    public ArrayList transformCallbacks;
    public ArrayList transformRefs;
    public int imageSize;
    public int maxImageSize;
    public ArrayList listeners;
    public ShapeAppearanceModel shapeAppearance;
    public ShadowDrawable shadowDrawable;
    public float elevation;
    public float pressedTranslationZ;
    public float hoverElevation;
    public static final FastOutLinearInInterpolator INTERPOLATOR = AnimationUtils2.FAST_OUT_LINEAR_IN_INTERPOLATOR;
    public final FloatingActionButton fab;
    public final FabHost host;

    public FloatingActionButtonImpl(FloatingActionButton fab, FabHost host) {
        this.fab = fab;
        this.host = host;
        StateListAnimator stateListAnimator = new StateListAnimator();
        // Only DefaultFloatingActionButtonImpl can be built from this class. Any other subclass
        // fails here with a ClassCastException.
        DefaultFloatingActionButtonImpl impl = (DefaultFloatingActionButtonImpl) this;
        ValueAnimator resetAnimator = createAnimator(new StateAnimatorListener(impl, 1));
        stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, resetAnimator);
        ValueAnimator resetAnimator2 = createAnimator(new StateAnimatorListener(impl, 0));
        stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, resetAnimator2);
        ValueAnimator resetAnimator3 = createAnimator(new StateAnimatorListener(impl, 0));
        stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, resetAnimator3);
        ValueAnimator resetAnimator4 = createAnimator(new StateAnimatorListener(impl, 0));
        stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, resetAnimator4);
        ValueAnimator resetAnimator5 = createAnimator(new StateAnimatorListener(impl, 2));
        stateListAnimator.addState(ENABLED_STATE_SET, resetAnimator5);
        ValueAnimator resetAnimator6 = createAnimator(new ResetAnimatorListener(impl));
        stateListAnimator.addState(EMPTY_STATE_SET, resetAnimator6);
        // Rotation is read once, at construction.
        rotation = fab.getRotation();
    }

    public abstract void setBackgroundTint(ColorStateList tint, PorterDuff.Mode tintMode, ColorStateList secondaryTint, int value);

    public abstract float getElevation();

    public abstract boolean shouldAddPadding();

    public abstract void onStateChanged(int[] state);

    public abstract void onCompatShadowChanged();

    public abstract void onPaddingChanged();

    public abstract void setElevations(float elevation, float hovered, float pressed);

    public abstract void onElevationChanged();

    /**
     * Every state animator runs 0 to 1 over 100 ms. The same listener receives both lifecycle and
     * update events.
     */
    public static ValueAnimator createAnimator(AnimatorCallback animatorListener) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(INTERPOLATOR);
        valueAnimator.setDuration(100L);
        valueAnimator.addListener(animatorListener);
        valueAnimator.addUpdateListener(animatorListener);
        valueAnimator.setFloatValues(0.0f, 1.0f);
        return valueAnimator;
    }

    /**
     * Fits the drawable's intrinsic size centred in an imageSize square, then scales about its
     * centre. Example: a 48x24 drawable with imageSize 24 becomes 24x12, offset 6 px down. The
     * matrix is left as identity when there is no drawable or imageSize is 0.
     */
    public final void getIconMatrix(float scale, Matrix matrix) {
        matrix.reset();
        Drawable drawable = fab.getDrawable();
        if (drawable == null || imageSize == 0) {
            return;
        }
        RectF rectF = fabRect;
        RectF rectF2 = imageRect;
        rectF.set(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rectF2.set(0f, 0f, imageSize, imageSize);
        matrix.setRectToRect(rectF, rectF2, Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, imageSize / 2f, imageSize / 2f);
    }

    public final AnimatorSet createIconAnimator(MotionSpec spec, float opacity, float scaleValue, float iconScale) {
        ArrayList<Animator> animators = new ArrayList<>();
        Property<View, Float> ALPHA = View.ALPHA;
        // A single target value makes each animator start from the view's current value.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fab, ALPHA, new float[]{opacity});
        spec.getTiming("opacity").apply(objectAnimator);
        animators.add(objectAnimator);
        Property<View, Float> SCALE_X = View.SCALE_X;
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(fab, SCALE_X, new float[]{scaleValue});
        spec.getTiming("scale").apply(objectAnimator2);
        if (Build.VERSION.SDK_INT == 26) {
            FloatEvaluatorWrapper floatEvaluator = new FloatEvaluatorWrapper();
            floatEvaluator.evaluator = new FloatEvaluator();
            objectAnimator2.setEvaluator(floatEvaluator);
        }
        animators.add(objectAnimator2);
        Property<View, Float> SCALE_Y = View.SCALE_Y;
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(fab, SCALE_Y, new float[]{scaleValue});
        spec.getTiming("scale").apply(objectAnimator3);
        if (Build.VERSION.SDK_INT == 26) {
            FloatEvaluatorWrapper floatEvaluator2 = new FloatEvaluatorWrapper();
            floatEvaluator2.evaluator = new FloatEvaluator();
            objectAnimator3.setEvaluator(floatEvaluator2);
        }
        animators.add(objectAnimator3);
        // fabRect, imageRect and imageMatrix are reused as scratch space. The animator gets a
        // copy, so later calls don't change its end value.
        getIconMatrix(iconScale, imageMatrix);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofObject(fab, new IconMatrixProperty(), new IconMatrixEvaluator(this), new Matrix[]{new Matrix(imageMatrix)});
        spec.getTiming("iconScale").apply(objectAnimator4);
        animators.add(objectAnimator4);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorUtils.playTogether(animatorSet, animators);
        return animatorSet;
    }

    /**
     * Horizontal padding uses the elevation and vertical padding uses 1.5 times it. Example:
     * elevation 6 plus hover 2 gives 8 left and right, and 12 top and bottom. The size term is
     * negative when the button is larger than maxImageSize, so then only elevation counts.
     */
    public void calculatePadding(Rect rect) {
        float ceil;
        int i = 0;
        if (shadowPaddingEnabled) {
            i = (maxImageSize - fab.getSizeDimension()) / 2;
        }
        if (paddingEnabled) {
            ceil = getElevation() + hoverElevation;
        } else {
            ceil = 0.0f;
        }
        int max = Math.max(i, (int) Math.ceil(ceil));
        int max2 = Math.max(i, (int) Math.ceil(1.5f * ceil));
        rect.set(max, max2, max, max2);
    }

    /**
     * A view that is not VISIBLE (0) passes 0 instead of its Y scale.
     */
    public final void updateIconScale() {
        ArrayList<AnimationPair> arrayList = transformRefs;
        if (arrayList != null) {
            for (AnimationPair pair : arrayList) {
                ShadowHolder shadowHolder = pair.holder;
                MaterialShapeDrawable drawable = shadowHolder.bottomAppBar.b;
                View view = pair.view;
                drawable.m(view.getVisibility() == 0 ? view.getScaleY() : 0f);
            }
        }
    }

    /**
     * Copies each view's translation into the BottomAppBar. The drawable is invalidated only when
     * a value actually changes.
     */
    public final void updateIconTransform() {
        ArrayList<AnimationPair> arrayList = transformRefs;
        if (arrayList != null) {
            for (AnimationPair pair : arrayList) {
                ShadowHolder shadowHolder = pair.holder;
                View view = pair.view;
                float translationX = view.getTranslationX();
                BottomAppBar bottomAppBar = shadowHolder.bottomAppBar;
                float horizontalOffset = BottomAppBar.e(bottomAppBar).m;
                MaterialShapeDrawable drawable = bottomAppBar.b;
                if (horizontalOffset != translationX) {
                    BottomAppBar.e(bottomAppBar).m = translationX;
                    drawable.invalidateSelf();
                }
                // Only upward translation, which is negative Y, counts. Downward movement is
                // clamped to 0.
                float offset = -view.getTranslationY();
                float interpolation = 0.0f;
                float max = Math.max(0.0f, offset);
                if (BottomAppBar.e(bottomAppBar).l != max) {
                    BottomAppBar.e(bottomAppBar).A(max);
                    drawable.invalidateSelf();
                }
                if (view.getVisibility() == 0) {
                    interpolation = view.getScaleY();
                }
                drawable.m(interpolation);
            }
        }
    }

    /**
     * Does nothing until a ripple drawable exists. The colours are sanitized before tinting.
     */
    public void setBackgroundTintList(ColorStateList colorStateList) {
        Drawable drawable = rippleDrawable;
        if (drawable != null) {
            DrawableCompat.setTintList(drawable, ColorStateListUtils.sanitize(colorStateList));
        }
    }

    /**
     * The model is stored even when none of the drawables exist yet.
     */
    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        shapeAppearance = shapeAppearanceModel;
        MaterialShapeDrawable materialShapeDrawable = shapeDrawable;
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        }
        Drawable drawable = rippleDrawable;
        if (drawable instanceof MaterialShapeDrawableCompat) {
            ((MaterialShapeDrawableCompat) drawable).setShapeAppearanceModel(shapeAppearanceModel);
        }
        ShadowDrawable shadowDrawable = this.shadowDrawable;
        if (shadowDrawable != null) {
            shadowDrawable.shapeAppearanceModel = shapeAppearanceModel;
            shadowDrawable.invalidateSelf();
        }
    }

    /**
     * Throws if contentBackground was never set. The background is inset only when
     * shouldAddPadding() is true.
     */
    public final void updateBackground() {
        Rect rect = padding;
        calculatePadding(rect);
        Preconditions.checkNotNull(contentBackground, "Didn't initialize content background");
        if (shouldAddPadding()) {
            InsetDrawable insetDrawable = new InsetDrawable(contentBackground, rect.left, rect.top, rect.right, rect.bottom);
            FloatingActionButton.b((FloatingActionButton) host.target, insetDrawable);
        } else {
            LayerDrawable layerDrawable = contentBackground;
            if (layerDrawable != null) {
                FloatingActionButton.b((FloatingActionButton) host.target, layerDrawable);
            }
        }
        // button.l gets the bare shadow padding, while the view padding adds button.i on each
        // side. Example: rect 8/12/8/12 with i 4 gives padding 12/16/12/16.
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        FloatingActionButton button = (FloatingActionButton) host.target;
        button.l.set(left, top, right, bottom);
        int extra = button.i;
        button.setPadding(left + extra, top + extra, right + extra, bottom + extra);
    }
}
