package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A layer that draws and reports bounds through one content group created with no child contents.
 */
public final class ContainerLayer extends d9 {
    public final ParentComposition parentComposition;
    public final ContainerLayerGroup containerLayer;

    public ContainerLayer(LottieDrawableRef lottieDrawableRef, LayerModel layerModel, ParentComposition parentComposition) {
        super(lottieDrawableRef, layerModel);
        this.parentComposition = parentComposition;
        ContainerTransform containerTransform = new ContainerTransform(layerModel.name, "__container", false);
        ContainerLayerGroup contentGroup = new ContainerLayerGroup(lottieDrawableRef, this, containerTransform);
        this.containerLayer = contentGroup;
        // The content group is initialised with empty content lists on both sides.
        List nullContents = Collections.EMPTY_LIST;
        contentGroup.b(nullContents, nullContents);
    }

    @Override
    public final void e(RectF rectF, Matrix matrix, boolean z) {
        super.e(rectF, matrix, z);
        this.containerLayer.e(rectF, this.n, z);
    }

    @Override
    public final void j(Canvas canvas, Matrix matrix, int i) {
        this.containerLayer.g(canvas, matrix, i);
    }

    @Override
    public final FabHost getBlendMode() {
        // Falls back to the parent composition's blend mode when this layer has none;
        // getTextLayers below does the same.
        FabHost blendMode = this.p.blendMode;
        return blendMode != null ? blendMode : this.parentComposition.p.blendMode;
    }

    @Override
    public final TextLayerData getTextLayers() {
        TextLayerData textLayers = this.p.textLayers;
        return textLayers != null ? textLayers : this.parentComposition.p.textLayers;
    }

    @Override
    public final void p(ContentKeyPath keyPath, int i, ArrayList arrayList, ContentKeyPath currentPartialKeyPath) {
        this.containerLayer.d(keyPath, i, arrayList, currentPartialKeyPath);
    }
}
