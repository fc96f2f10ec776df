package defPackage;

import com.fennomex.camera.lite.sticker.layer.ILayer;

/**
 * the listener for the layer operation
 */
public interface LayerOperationListener {
    /**
     * Every callback defaults to doing nothing, so a listener overrides only the events it needs.
     */
    default void onEditStart() {
    }

    default void onLayerAdded(int type, ILayer layer) {
    }

    default void onLayerRemoved(ILayer layer) {
    }

    default void onLayerSelected(ILayer layer) {
    }

    default void onLayerMoved(ILayer layer) {
    }

    default void onLayerEditRequested(ILayer layer) {
    }

    default void onLayerFlipped(ILayer layer) {
    }

    default void onLayerLocked(ILayer layer) {
    }

    default void onLayerDeleted(ILayer layer) {
    }

    default void onLayerCopied(ILayer layer) {
    }

    default void onLayerRecutRequested(ILayer layer) {
    }

    default void onLayerCopyRequested(ILayer layer) {
    }

    default void onLayerTouchUp(ILayer layer) {
    }

    default void onEditEnd() {
    }

    /** An erase stroke was finished on the selected layer. */
    default void onStrokeAdded() {
    }

    /** A pinch or the scale icon finished resizing the layer. */
    default void onLayerZoomEnd(ILayer layer) {
    }

    default void onRedo() {
    }
}
