package unnamed;

/**
 * Type 0 sets the maximum frame from a progress value, type 1 sets the current frame, and any
 * other type sets the minimum progress.
 */
public final class LottieTask implements PendingCompositionTask {

  public final int type;
  public final LottieDrawableRef drawableRef;
  public final float value;

  public LottieTask(LottieDrawableRef drawableRef, float value, int type) {
    this.type = type;
    this.drawableRef = drawableRef;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (this.type) {
      default:
        this.drawableRef.setMinProgress(this.value);
        return;
      case 0: {
        LottieDrawableRef drawable = this.drawableRef;
        CompositionInfo composition = drawable.composition;
        float progress = this.value;
        if (composition == null) {
          // no composition yet: retry once it is set
          drawable.pendingTasks.add(new LottieTask(drawable, progress, 0));
        } else {
          // Progress is mapped into the composition's startFrame to endFrame range. Only the upper
          // bound changes, and minFrame is kept.
          float frame = InterpolationUtils.lerp(composition.startFrame, composition.endFrame, progress);
          FrameAnimator animator = drawable.animator;
          animator.setFrameRange(animator.minFrame, frame);
        }
        return;
      }
      case 1: {
        LottieDrawableRef drawable = this.drawableRef;
        CompositionInfo composition = drawable.composition;
        float progress = this.value;
        if (composition == null) {
          // The task is queued with the same type, so it reruns unchanged once a composition
          // exists.
          drawable.pendingTasks.add(new LottieTask(drawable, progress, 1));
        } else {
          // The int cast truncates toward zero, so 12.9 becomes frame 12.
          drawable.setFrame((int) InterpolationUtils.lerp(composition.startFrame, composition.endFrame, progress));
        }
        return;
      }
    }
  }
}
