/*
 * Translates edits made in a touch-driven layer view into state for a GL render surface: layer
 * moves, masks, blend and opacity, color adjustments, lookup filters, effects, blur and eraser
 * strokes. Most edits are packed into RenderOperation objects and pushed to the surface; some go
 * straight to dedicated surface calls. Layer positions become screen quads by mapping a bitmap's
 * four corners through the layer matrix and passing the result through RectQuad.translate with the
 * surface size. The constructor links both views to this helper and installs a listener, so
 * matrix, order and level changes reach the surface without further calls. A suspended flag blocks
 * layer pushes, and clearing it replays every layer in two passes.
 */
package defPackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.base.camera.lite.business.view.EffectFactory;
import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.BitmapLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;

import java.util.List;
import java.util.WeakHashMap;

import quanodor.BackgroundLayerElement;
import quanodor.BitmapSaver;
import quanodor.BlendParams;
import quanodor.BlurType;
import quanodor.EditRendererBean;
import quanodor.EffectBean;
import quanodor.FilterData;
import quanodor.FilterRenderer;
import quanodor.LayerParams;
import quanodor.LayerTarget;
import quanodor.OperationType;
import quanodor.RectQuad;
import quanodor.RenderEngine;
import quanodor.RenderFlags;
import quanodor.RenderLayer;
import quanodor.RenderOperation;
import quanodor.ShapeType;
import quanodor.TransitionType;

public class StickerLayerHelper {
	public final String tag = "";

	private final LayerSurfaceView operationView;
	private final StickerLayerView layerView;
	private final boolean enabled = false;

	/**
	 * Scratch buffers shared by every corner mapping: layerPoints holds the unmapped corners and
	 * mappedPoints receives the mapped ones. Each mapping overwrites them, so a caller must read
	 * mappedPoints before the next mapping starts.
	 */
	private final float[] layerPoints = new float[8];
	private final float[] mappedPoints = new float[8];

	/**
	 * Decoded lookup bitmaps keyed by filter file path. Because the map has weak keys, an entry
	 * can disappear once nothing else references the path string, and the next lookup then decodes
	 * the file again.
	 */
	private final WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();
	/**
	 * Last background bitmap passed to setBackgroundBitmap. applyBlur compares its width with the
	 * display rect to convert blur coordinates from bitmap pixels to display pixels.
	 */
	private Bitmap currentBitmap;

	/**
	 * Wires three objects together: the layer view gets this helper, the surface gets the layer
	 * view, and the listener below forwards layer events to the surface parameter it captures.
	 */
	public StickerLayerHelper(LayerSurfaceView surfaceView, StickerLayerView layerView) {
		this.operationView = surfaceView;
		this.layerView = layerView;
		layerView.setGLDataHelper(this);
		surfaceView.setLayerOperationView(layerView);

		layerView.setOnLayerListener(new OnLayerListener() {
			@Override
			public void onLayerMatrixChanged(ILayer layer, Matrix baseMatrix) {
				if (layer instanceof LayerGroup) {
					Bitmap maskBitmap = ((LayerGroup) layer).getMaskBitmap();
					RectQuad rect = mapLayerBounds(baseMatrix, maskBitmap);
					int index = indexOfLayer(layer);
					if (index >= 0 && surfaceView != null) {
						surfaceView.setLayerRect(layer.getLayerId(), rect, index, baseMatrix);
					}
				} else if (layer instanceof MaskLayer) {
					Bitmap maskBitmap = ((MaskLayer) layer).getMaskBitmap();
					RectQuad rect = mapLayerBounds(baseMatrix, maskBitmap);
					if (layer == layerView.getBackgroundLayerMask()) {
						surfaceView.setBackgroundRect(layer.getLayerId(), rect, baseMatrix);
					} else {
						int index = indexOfLayer(layer);
						if (index >= 0 && surfaceView != null) {
							surfaceView.setLayerRectFlipped(layer.getLayerId(), rect, index, baseMatrix);
						}
					}
				} else if (layer instanceof WatermarkLayer) {
					Bitmap maskBitmap = layer.getMaskBitmap();
					RectQuad rect = mapLayerBounds(baseMatrix, maskBitmap);
					if (surfaceView != null) {
						surfaceView.setWatermarkRect(layer.getLayerId(), rect, baseMatrix);
					}
				}
			}

			@Override
			public void onLayerOrderChanged(ILayer layer, int selectIndex) {
				if (selectIndex != -1) {
					surfaceView.setLayerEnabled(selectIndex, layer instanceof MaskLayer);
				}
			}

			@Override
			public void onLayerLevelChanged(ILayer layer, int level) {
				if (level != -1) {
					BackgroundLayerElement target = layer.getTarget();
					if (target == null) {
						return;
					}
					surfaceView.swapLayer(target.order, level);
				}
			}

			@Override
			public void onReset() {
				surfaceView.setLayerEnabled(-1, true);
			}
		});
	}

	/**
	 * The exported result is delivered through the callback, not through a return value.
	 */
	public void applyEffect(boolean applyAdjust, RenderEngine.BitmapExportCallback callback) {
		operationView.exportLayers(applyAdjust, callback);
	}

	/**
	 * The index comes from the layer view and is passed on unchecked, so a layer missing from the
	 * list gives whatever index the layer view reports for it.
	 */
	public void applyEffectToLayer(ILayer layer, RenderEngine.BitmapExportCallback callback) {
		int i = indexOfLayer(layer);
		operationView.exportLayer(i, callback);
	}

	/**
	 * A null bitmap is ignored. currentBitmap is set before applyBackgroundSettings runs, so
	 * applyBlur scales blur coordinates against the new bitmap rather than the previous one. The
	 * surface is resumed before the operation is pushed. With a null target no operation is
	 * pushed, but the bitmap is still shown in the layer view.
	 */
	public void setBackgroundBitmap(Bitmap bitmap, BackgroundLayerElement target, boolean fullSet) {
		if (bitmap == null) {
			return;
		}

		currentBitmap = bitmap;

		operationView.resume();

		applyBackgroundSettings(target, bitmap, fullSet);

		layerView.setImageBitmap(bitmap);
	}

	public void applyMaskLayer(MaskLayer maskLayer) {
		Bitmap layerMask = maskLayer.getMaskBitmap();
		RectQuad layerRect = mapLayerBounds(maskLayer.getMatrix(), layerMask);
		// Mask mode 1 selects Shear and every other mode selects Cover. The same mapping is
		// repeated wherever this helper converts a mask mode.
		TransitionType mergeType = (maskLayer.getMaskMode() == 1) ? TransitionType.Shear : TransitionType.Cover;
		operationView.setBackgroundMask(layerMask, layerRect, mergeType);
	}

	public void clearEffects() {
		operationView.clearGlLayers();
	}

	public void applyMaskLayerToLayer(ILayer layer, MaskLayer maskLayer) {
		Bitmap layerMask = maskLayer.getMaskBitmap();
		RectQuad layerRect = mapLayerBounds(maskLayer.getMatrix(), layerMask);
		int i = indexOfLayer(layer);
		TransitionType mergeType = (maskLayer.getMaskMode() == 1) ? TransitionType.Shear : TransitionType.Cover;
		operationView.setLayerMask(i, layerMask, layerRect, mergeType);
	}

	public void applyOpacity(BlendParams blendMode) {
		int selectIndex = indexOfLayer(layerView.getHandingLayer());
		boolean isMask = layerView.getHandingLayer() instanceof MaskLayer;
		// Opacity is stored as a percentage and sent as a fraction, so 75 becomes 0.75. The target
		// is the layer currently being handled, flagged as a mask when it is a MaskLayer.
		operationView.setLayerBlendMode(selectIndex, blendMode.getMode(), (float) blendMode.opacity / 100f, isMask);
	}

	public void applyOpacityToBackground(BlendParams blendMode) {
		// The background is addressed as index -1 with the mask flag set, the same pairing the
		// operation builders use for the background target.
		int selectIndex = -1;
		boolean isMask = true;
		operationView.setLayerBlendMode(selectIndex, blendMode.getMode(), (float) blendMode.opacity / 100f, isMask);
	}

	public void applyOpacityAt(ILayer layer, BlendParams blendMode, int index) {
		boolean isMask = layer instanceof MaskLayer;
		operationView.setLayerBlendMode(index, blendMode.getMode(), (float) blendMode.opacity / 100f, isMask);
	}

	public void moveLayer(int currentIndex, int swapIndex) {
		operationView.swapLayer(currentIndex, swapIndex);
	}

	public void applyMaskTypeAt(MaskLayer maskLayer, int index) {
		// The index argument picks the transition here, with 1 giving Shear and anything else
		// Cover. The surface call is always made for layer index 0.
		TransitionType mergeType = (index == 1) ? TransitionType.Shear : TransitionType.Cover;
		operationView.setLayerMaskType(0, maskLayer, mergeType);
	}

	public void applyMaskType(MaskLayer maskLayer, int type) {
		TransitionType mergeType = (type == 1) ? TransitionType.Shear : TransitionType.Cover;
		// The background mask is addressed as -1. Any other mask is addressed by the index of the
		// group being handled, because masks live inside their group's slot.
		if (layerView.getHandingLayer() == layerView.getBackgroundLayerMask()) {
			operationView.setLayerMaskType(-1, maskLayer, mergeType);
		} else {
			int selectIndex = indexOfLayer(layerView.getHandingGroupLayer());
			operationView.setLayerMaskType(selectIndex, maskLayer, mergeType);
		}
	}

	/**
	 * Pushes the complete layer state, including bitmap, rect, order, blend, adjustments, filter,
	 * blur and a cleared eraser, with base and blend enabled.
	 */
	public void pushModifyLayer(ILayer layer) {
		int selectIndex = indexOfLayer(layer);
		RenderOperation modifyOperation = buildModifyOperation(layer, selectIndex, OperationType.Modify);
		operationView.pushOperation(modifyOperation);
	}

	/**
	 * Builds a Modify operation, not an Add, that carries only the base enabled state and the base
	 * changed flag.
	 */
	public void pushAddLayer(ILayer layer) {
		int selectIndex = indexOfLayer(layer);
		RenderOperation addOperation = buildPlainOperation(layer, selectIndex);
		operationView.pushOperation(addOperation);
	}

	/**
	 * Pushes only the layer's current rect, so the renderer refreshes position without touching
	 * bitmap, blend or effects.
	 */
	public void pushLayerState(ILayer layer) {
		final int selectIndex = indexOfLayer(layer);

		RenderOperation operation = buildLayerOperation(layer, selectIndex, OperationType.Modify);
		operationView.pushOperation(operation);
	}

	/**
	 * Builds a position-only update. Only the base changed and rect changed flags are set, so all
	 * other layer state on the renderer side is left as it was.
	 */
	private RenderOperation buildLayerOperation(ILayer layer, int selectIndex, OperationType opType) {
		boolean mask = layer instanceof MaskLayer;

		RenderOperation operation = new RenderOperation();
		operation.setOperationType(opType);

		RenderLayer renderLayer = new RenderLayer();
		renderLayer.setLayerId(layer.getLayerId());

		// Index -1 is redirected to the background target only for mask layers. A non-mask layer
		// with index -1 is sent with index -1 unchanged.
		if (selectIndex == -1 && mask) {
			operation.setTarget(LayerTarget.Background);
		} else {
			operation.setLayerIndex(selectIndex);
		}
		operation.setLayer(renderLayer);

		Matrix matrix = layer.getMatrix();
		LayerParams params;
		RenderFlags flags;
		// Mask layers write into the mask params and flags, and other layers write into the layer
		// params and flags. This lets the same RenderOperation shape serve both kinds.
		if (mask) {
			params = renderLayer.getParams().getMaskParams();
			flags = operation.getFlags().getMaskFlags();

			MaskLayer maskLayer = (MaskLayer) layer;
			RectQuad rect = mapLayerBounds(matrix, maskLayer.getMaskBitmap());
			params.getBase().setRect(rect);
		} else {
			params = renderLayer.getParams().getLayerParams();
			flags = operation.getFlags().getLayerFlags();

			RectQuad rect = mapLayerBounds(matrix, layer.getMaskBitmap());
			params.getBase().setRect(rect);
		}

		flags.getBaseFlags().setChanged(true);
		flags.getBaseFlags().setRectChanged(true);

		return operation;
	}

	/**
	 * A null target means no background state to apply, and nothing is pushed.
	 */
	public void applyBackgroundSettings(BackgroundLayerElement target, Bitmap bitmap, boolean fullSet) {
		if (target == null) {
			return;
		}

		RenderOperation operation = buildBackgroundOperation(target, bitmap, fullSet);
		operationView.pushOperation(operation);
	}

	/**
	 * Returns null for a null filter, for the original filter, or for a filter without an online
	 * path. On a cache miss the file is decoded and the result is stored under its path.
	 * BitmapFactory.decodeFile yields null when decoding fails, and that null is stored and
	 * returned.
	 */
	private Bitmap loadFilterBitmap(Filter filter) {
		if (filter != null && filter != FilterManager.INSTANCE.getOriginalFilter()) {
			if (!TextUtils.isEmpty(filter.onLineFilterPath)) {
				Bitmap cached = bitmapCache.get(filter.onLineFilterPath);
				if (cached == null) {
					cached = BitmapFactory.decodeFile(filter.onLineFilterPath);
				}

				bitmapCache.put(filter.onLineFilterPath, cached);
				return cached;
			}
		}

		return null;
	}

	/**
	 * Rebuilds the complete background state. Every adjust, blur, filter and effect flag is marked
	 * changed, so the renderer takes all of these values from this operation instead of keeping
	 * earlier ones. A true override disables the base layer while still sending its bitmap.
	 */
	private RenderOperation buildBackgroundOperation(BackgroundLayerElement target, Bitmap bitmap, boolean override) {
		RenderOperation operation = new RenderOperation();
		RenderLayer renderLayer = new RenderLayer();
		operation.setOperationType(OperationType.Modify);
		operation.setTarget(LayerTarget.Background);
		operation.setLayer(renderLayer);

		LayerParams params = renderLayer.getParams().getLayerParams();
		RenderFlags flags = operation.getFlags().getLayerFlags();

		if (override) {
			params.getBase().setEnabled(false);
		} else {
			params.getBase().setEnabled(true);
		}

		params.getBase().setBitmap(bitmap);
		flags.getBaseFlags().setBitmapChanged(true);
		flags.getBaseFlags().setChanged(true);

		resetTransformFlags(flags);
		applyColorAdjust(params, target.rendererBean);
		resetAdjustFlags(flags);
		applyBlur(params, target.blurBean);

		resetEraseFlags(flags);

		applyLayerFilter(params, target.filterItem, bitmap);
		return operation;
	}

	/**
	 * Marks every color-adjust channel written by applyColorAdjust as changed. Sharpen also gets
	 * its secondary-value flag, because applyColorAdjust sets both sharpen values.
	 */
	private void resetTransformFlags(RenderFlags flags) {
		flags.getAdjustFlags().getBrightness().setChanged(true);
		flags.getAdjustFlags().getBrightness().setValueChanged(true);

		flags.getAdjustFlags().getContrast().setChanged(true);
		flags.getAdjustFlags().getContrast().setValueChanged(true);

		flags.getAdjustFlags().getSaturation().setChanged(true);
		flags.getAdjustFlags().getSaturation().setValueChanged(true);

		flags.getAdjustFlags().getSharpen().setChanged(true);
		flags.getAdjustFlags().getSharpen().setValueChanged(true);
		flags.getAdjustFlags().getSharpen().setSecondaryValueChanged(true);

		flags.getAdjustFlags().getHighlight().setChanged(true);
		flags.getAdjustFlags().getHighlight().setValueChanged(true);

		flags.getAdjustFlags().getShadow().setChanged(true);
		flags.getAdjustFlags().getShadow().setValueChanged(true);

		flags.getAdjustFlags().getVignette().setChanged(true);
		flags.getAdjustFlags().getVignette().setValueChanged(true);

		flags.getAdjustFlags().getWarmth().setChanged(true);
		flags.getAdjustFlags().getWarmth().setValueChanged(true);
	}

	/**
	 * Marks every blur field as changed. This pairs with applyBlur, which writes all of these
	 * fields on each non-null path.
	 */
	private void resetAdjustFlags(RenderFlags flags) {
		flags.getBlurFlags().setChanged(true);
		flags.getBlurFlags().setStrengthChanged(true);
		flags.getBlurFlags().setTypeChanged(true);
		flags.getBlurFlags().setEnabledChanged(true);
		flags.getBlurFlags().setAngleChanged(true);
		flags.getBlurFlags().setShapeChanged(true);
		flags.getBlurFlags().setCenterChanged(true);
		flags.getBlurFlags().setRadiusChanged(true);
	}

	/**
	 * Marks filter and effect state as changed together, because applyLayerFilter always writes
	 * the enabled state of both.
	 */
	private void resetEraseFlags(RenderFlags flags) {
		flags.getFilterFlags().setEnabledChanged(true);
		flags.getFilterFlags().setLookupChanged(true);
		flags.getFilterFlags().setProgressChanged(true);
		flags.getFilterFlags().setChanged(true);

		flags.getEffectFlags().setChanged(true);
		flags.getEffectFlags().setBitmapChanged(true);
	}

	/**
	 * Pairs with applyEraserBitmap: marks the eraser and its bitmap as changed so a new bitmap, or
	 * its removal, reaches the renderer.
	 */
	private void resetMagnifierFlags(RenderFlags flags) {
		flags.getEraserFlags().setChanged(true);
		flags.getEraserFlags().setBitmapChanged(true);
	}

	/**
	 * Pairs with applyMagnifier: marks visibility, color, size and position of the magnifier and
	 * the cursor as changed.
	 */
	private void resetMagnifierPoints(RenderFlags flags) {
		flags.getEraserFlags().setChanged(true);

		flags.getEraserFlags().getMagnifier().setVisibleChanged(true);
		flags.getEraserFlags().getMagnifier().setColorChanged(true);
		flags.getEraserFlags().getMagnifier().setSizeChanged(true);
		flags.getEraserFlags().getMagnifier().setPositionChanged(true);

		flags.getEraserFlags().getCursor().setVisibleChanged(true);
		flags.getEraserFlags().getCursor().setSizeChanged(true);
		flags.getEraserFlags().getCursor().setPositionChanged(true);
	}

	/**
	 * Converts blur settings from bitmap pixels to display pixels. The scale is the bitmap width
	 * divided by the display rect width. Radius and center are divided by that scale, and the rect
	 * offset is added to the center. Example: bitmap width 2000 and rect left 40, width 1000 give
	 * scale 2, so centerX 600 becomes 340 and radius 100 becomes 50. A null blur only disables
	 * blur.
	 */
	private void applyBlur(LayerParams params, BlurBean blur) {
		if (blur == null) {
			params.getBlur().setEnabled(false);
			return;
		}

		RectF rect = layerView.getDisplayRect();
		float scale = 1f;
		// Without a bitmap or a display rect the scale stays 1 and the offsets stay 0, so the
		// coordinates pass through unchanged.
		if (currentBitmap != null && rect != null) {
			scale = (float) currentBitmap.getWidth() * 1f / rect.width();
		}

		int offsetX = rect != null ? (int) rect.left : 0;
		int offsetY = rect != null ? (int) rect.top : 0;

		boolean useBlur = true;
		// Size is a percentage, so 50 gives strength 0.5. blur.angle becomes the shape rotation,
		// and blurAngle drives only the motion angle.
		float strength = blur.size / 100f;
		int radius = (int) (blur.radius / scale);
		int centerX = (int) (blur.centerX / scale) + offsetX;
		int centerY = (int) (blur.centerY / scale) + offsetY;
		float extra = blur.angle;

		ShapeType mode = ShapeType.None;
		BlurType blurType = BlurType.None;
		float angle = 0f;

		// Codes 101 and 102 select shaped Gaussian blurs (circle and two lines). Codes 0 to 6
		// select full-frame blurs, and 0 turns blur off. Any other code keeps shape and type None
		// but leaves blur enabled.
		int type = blur.type;
		if (type == 101) {
			mode = ShapeType.Circle;
			blurType = BlurType.Gaussian;
		} else if (type == 102) {
			mode = ShapeType.TwoLines;
			blurType = BlurType.Gaussian;
		} else {
			switch (type) {
				case 0:
					mode = ShapeType.None;
					blurType = BlurType.None;
					useBlur = false;
					break;
				case 1:
					mode = ShapeType.None;
					blurType = BlurType.Gaussian;
					break;
				case 2:
					mode = ShapeType.None;
					blurType = BlurType.Motion;
					// The motion angle is 1.8 times blurAngle, so 50 gives 90. Every other type
					// sends angle 0.
					angle = 1.8f * blur.blurAngle;
					break;
				case 3:
					mode = ShapeType.None;
					blurType = BlurType.RadialSpin;
					break;
				case 4:
					mode = ShapeType.None;
					blurType = BlurType.RadialZoom;
					break;
				case 5:
					mode = ShapeType.None;
					blurType = BlurType.Pixelation;
					break;
				case 6:
					mode = ShapeType.None;
					blurType = BlurType.Boken;
					break;
			}
		}

		// All fields are written on every non-null path, so nothing from an earlier blur on these
		// params survives.
		params.getBlur().setEnabled(useBlur);
		params.getBlur().setStrength(strength);
		params.getBlur().setBlurType(blurType);
		params.getBlur().setMotionAngle(angle);
		params.getBlur().setShapeType(mode);
		params.getBlur().setCenterX(centerX);
		params.getBlur().setCenterY(centerY);
		params.getBlur().setRotation(extra);
		params.getBlur().setRadius(radius);
	}

	/**
	 * Returns null for an invalid source. Each call creates its own FilterRenderer, and the
	 * filtered bitmap is taken before the renderer is released.
	 */
	private Bitmap applyGpuFilter(Bitmap source, FilterData filterData) {
		if (BitmapSaver.isInvalid(source)) {
			return null;
		}

		FilterRenderer filterRenderer = new FilterRenderer();
		filterRenderer.initialize(source);
		Bitmap result = filterRenderer.applyFilter(filterData);
		filterRenderer.release();
		return result;
	}

	/**
	 * The base is enabled exactly when the layer is not selected. No bitmap, rect or effect data
	 * is sent.
	 */
	private RenderOperation buildPlainOperation(ILayer layer, int selectIndex) {
		boolean mask = layer instanceof MaskLayer;
		RenderOperation operation = new RenderOperation();
		operation.setOperationType(OperationType.Modify);

		RenderLayer renderLayer = new RenderLayer();
		renderLayer.setLayerId(layer.getLayerId());

		if (selectIndex == -1 && mask) {
			operation.setTarget(LayerTarget.Background);
		} else {
			operation.setLayerIndex(selectIndex);
		}
		operation.setLayer(renderLayer);

		LayerParams params;
		RenderFlags flags;
		if (mask) {
			params = renderLayer.getParams().getMaskParams();
			flags = operation.getFlags().getMaskFlags();
		} else {
			params = renderLayer.getParams().getLayerParams();
			flags = operation.getFlags().getLayerFlags();
		}

		if (layer.selected) {
			params.getBase().setEnabled(false);
		} else {
			params.getBase().setEnabled(true);
		}

		flags.getBaseFlags().setChanged(true);
		return operation;
	}

	/**
	 * Only one of lookup filter and effect can end up enabled. Type 0 uses a lookup filter and
	 * disables the effect, and item id 200070 skips the filter search, which leaves the filter
	 * disabled. Any other type disables the filter and renders the effect's FilterData onto the
	 * given bitmap on the GPU, sending the result as the effect bitmap. A null item disables both.
	 */
	private void applyLayerFilter(LayerParams params, FilterItem item, Bitmap bitmap) {
		if (item != null) {
			if (item.type == 0) {
				Filter filter = null;
				if (item.id != 200070) {
					filter = FilterManager.INSTANCE.findFilter(item.id);
				}

				if (filter != null) {
					Bitmap lookup = loadFilterBitmap(filter);
					params.getFilter().setLookupBitmap(lookup);
					params.getFilter().setProgress(item.progress);
					params.getFilter().setEnabled(true);
				} else {
					params.getFilter().setEnabled(false);
				}
				params.getEffect().setEnabled(false);
			} else {
				params.getFilter().setEnabled(false);
				EffectBean effect = EffectFactory.getEffect(CameraApp.getGlobalContext(), item.id);
				if (effect != null && effect.filterData != null) {
					if (bitmap != null) {
						Bitmap result = applyGpuFilter(bitmap, effect.filterData);
						if (result != null) {
							params.getEffect().setEnabled(true);
							params.getEffect().setBitmap(result);
						} else {
							params.getEffect().setEnabled(false);
						}
					} else {
						params.getEffect().setEnabled(false);
					}
				} else {
					params.getEffect().setEnabled(false);
				}
			}
		} else {
			params.getFilter().setEnabled(false);
			params.getEffect().setEnabled(false);
		}
	}

	/**
	 * A value equal to its neutral setting (1.0, or 0.0 for temperature and vignette) disables the
	 * channel, using exact float equality. Enabled channels are rescaled: brightness becomes
	 * (b-1)*0.5, so 1.4 gives 0.2. Sharpen, shadows and highlights subtract 1, warmth halves the
	 * temperature, and vignette becomes 1-v*0.5, so 0.4 gives 0.8. Contrast and saturation pass
	 * through unchanged.
	 */
	private void applyColorAdjust(LayerParams params, EditRendererBean rendererBean) {
		if (rendererBean != null) {
			if (rendererBean.brightness == 1.0f) {
				params.getAdjust().getBrightness().setEnabled(false);
			} else {
				params.getAdjust().getBrightness().setEnabled(true);
				params.getAdjust().getBrightness().setValue((rendererBean.brightness - 1f) * 0.5f);
			}

			if (rendererBean.contrast == 1.0f) {
				params.getAdjust().getContrast().setEnabled(false);
			} else {
				params.getAdjust().getContrast().setEnabled(true);
				params.getAdjust().getContrast().setValue(rendererBean.contrast);
			}

			if (rendererBean.saturation == 1.0f) {
				params.getAdjust().getSaturation().setEnabled(false);
			} else {
				params.getAdjust().getSaturation().setEnabled(true);
				params.getAdjust().getSaturation().setValue(rendererBean.saturation);
			}

			if (rendererBean.sharpen == 1.0f) {
				params.getAdjust().getSharpen().setEnabled(false);
			} else {
				params.getAdjust().getSharpen().setEnabled(true);
				params.getAdjust().getSharpen().setValue(rendererBean.sharpen - 1.0f);
				params.getAdjust().getSharpen().setSecondaryValue(rendererBean.sharpen - 1.0f);
			}

			if (rendererBean.shadows == 1.0f) {
				params.getAdjust().getShadow().setEnabled(false);
			} else {
				params.getAdjust().getShadow().setEnabled(true);
				params.getAdjust().getShadow().setValue(rendererBean.shadows - 1f);
			}

			if (rendererBean.highlights == 1.0f) {
				params.getAdjust().getHighlight().setEnabled(false);
			} else {
				params.getAdjust().getHighlight().setEnabled(true);
				params.getAdjust().getHighlight().setValue(rendererBean.highlights - 1f);
			}

			if (rendererBean.temperature == 0.0f) {
				params.getAdjust().getWarmth().setEnabled(false);
			} else {
				params.getAdjust().getWarmth().setEnabled(true);
				params.getAdjust().getWarmth().setValue(rendererBean.temperature * 0.5f);
			}

			if (rendererBean.vignette == 0.0f) {
				params.getAdjust().getVignette().setEnabled(false);
			} else {
				params.getAdjust().getVignette().setEnabled(true);
				params.getAdjust().getVignette().setValue(1f - rendererBean.vignette * 0.5f);
			}
		} else {
			// A null bean disables all eight channels, so no adjustment carries over from earlier
			// state.
			params.getAdjust().getBrightness().setEnabled(false);
			params.getAdjust().getContrast().setEnabled(false);
			params.getAdjust().getSaturation().setEnabled(false);
			params.getAdjust().getWarmth().setEnabled(false);
			params.getAdjust().getHighlight().setEnabled(false);
			params.getAdjust().getShadow().setEnabled(false);
			params.getAdjust().getVignette().setEnabled(false);
			params.getAdjust().getSharpen().setEnabled(false);
		}
	}

	private RenderOperation buildModifyOperation(ILayer layer, int selectIndex, OperationType opType) {
		return buildLayerOperationFull(layer, selectIndex, opType, true);
	}

	/**
	 * Builds the complete state of one layer or mask from its matrix, mask bitmap and target
	 * settings. useMat sets whether the base and the blend are enabled. layer.getTarget() is
	 * dereferenced here, so the layer must have a target. Mask layers also send their transition
	 * type. Each value setter is paired with the reset method that marks those flags as changed.
	 */
	private RenderOperation buildLayerOperationFull(ILayer layer, int selectIndex, OperationType opType, boolean useMat) {
		boolean mask = layer instanceof MaskLayer;
		RenderOperation operation = new RenderOperation();
		operation.setOperationType(opType);

		RenderLayer renderLayer = new RenderLayer();
		renderLayer.setLayerId(layer.getLayerId());

		if (selectIndex == -1 && mask) {
			operation.setTarget(LayerTarget.Background);
		} else {
			operation.setLayerIndex(selectIndex);
		}
		operation.setLayer(renderLayer);

		Matrix matrix = layer.getMatrix();
		LayerParams params;
		RenderFlags flags;
		if (mask) {
			MaskLayer maskLayer = (MaskLayer) layer;
			int maskType = maskLayer.getMaskMode();

			params = renderLayer.getParams().getMaskParams();
			params.setTransitionType((maskType == 1) ? TransitionType.Shear : TransitionType.Cover);
			flags = operation.getFlags().getMaskFlags();
			flags.setTransitionChanged(true);

			params.getBase().setBitmap(maskLayer.getMaskBitmap());
			RectQuad rect = mapLayerBounds(matrix, maskLayer.getMaskBitmap());
			params.getBase().setRect(rect);
		} else {
			params = renderLayer.getParams().getLayerParams();
			flags = operation.getFlags().getLayerFlags();

			params.getBase().setBitmap(layer.getMaskBitmap());
			RectQuad rect = mapLayerBounds(matrix, layer.getMaskBitmap());
			params.getBase().setRect(rect);
		}

		// setSuspended passes false here on its first replay pass, so layers arrive disabled and
		// are enabled by the following Modify pass.
		params.getBase().setEnabled(useMat);
		flags.getBlendFlags().setChanged(true);
		flags.getBlendFlags().setModeChanged(true);
		flags.getBlendFlags().setOpacityChanged(true);
		flags.getBaseFlags().setChanged(true);
		flags.getBaseFlags().setBitmapChanged(true);
		flags.getBaseFlags().setRectChanged(true);

		BackgroundLayerElement target = layer.getTarget();
		// Only non-mask layers send an order, taken from target.order. A mask shares the slot of
		// its group.
		if (!mask) {
			flags.getBaseFlags().setOrderChanged(true);
			params.getBase().setOrder(target.order);
		}

		// Opacity is converted from a percentage to a fraction, so 40 becomes 0.4. Without an
		// opacity setting the mode and value are not sent, but the blend enabled state still
		// follows useMat.
		if (target.opacity != null) {
			params.getBlend().setMode(target.opacity.getMode());
			params.getBlend().setOpacity((float) target.opacity.opacity / 100f);
			params.getBlend().setEnabled(useMat);
		} else {
			params.getBlend().setEnabled(useMat);
		}

		resetTransformFlags(flags);
		applyColorAdjust(params, target.rendererBean);
		resetEraseFlags(flags);
		applyLayerFilter(params, target.filterItem, layer.getMaskBitmap());
		resetAdjustFlags(flags);
		applyBlur(params, target.blurBean);
		resetMagnifierFlags(flags);
		// A null bitmap disables the eraser. Together with resetMagnifierFlags this clears any
		// eraser image that an earlier operation left on this layer.
		applyEraserBitmap(params, null);
		return operation;
	}

	/**
	 * A null bean is replaced by a freshly constructed EditRendererBean. Both paths call
	 * setRendererBean without a mask layer.
	 */
	public void applyDefaultColorAdjust(EditRendererBean bean) {
		if (bean == null) {
			operationView.setRendererBean(new EditRendererBean(), null);
		} else {
			operationView.setRendererBean(bean, null);
		}
	}

	/**
	 * Applies only when a background layer mask exists. The cast requires that mask to be a
	 * MaskLayer.
	 */
	public void applyColorAdjustToBackground(EditRendererBean bean) {
		if (bean == null) {
			return;
		}

		ILayer bgMask = layerView.getBackgroundLayerMask();
		if (bgMask != null) {
			operationView.setRendererBean(bean, (MaskLayer) bgMask);
		}
	}

	/**
	 * Dispatches on the layer view's select mode. Mode 0 applies the bean to every layer, every
	 * group mask and, unless the background is transparent, the background and its mask. Mode 1
	 * applies it to the handled layer. Mode 2 calls setRendererBean without a mask. Any other mode
	 * does nothing.
	 */
	public void applyColorAdjustToSelection(EditRendererBean bean) {
		if (bean == null) {
			return;
		}

		int selectMode = layerView.getSelectMode();
		if (selectMode != 0) {
			if (selectMode != 1) {
				if (selectMode == 2) {
					operationView.setRendererBean(bean, null);
				}
			} else {
				int selectIndex = indexOfLayer(layerView.getHandingGroupLayer());
				ILayer handingLayer = layerView.getHandingLayer();
				MaskLayer maskLayer = null;
				if (handingLayer instanceof MaskLayer) {
					maskLayer = (MaskLayer) handingLayer;
				}

				// The background mask goes through setRendererBean. Any other handled layer goes
				// through setLayerRenderer at its group's index, with the mask passed only when
				// the handled layer is a MaskLayer.
				if (handingLayer == layerView.getBackgroundLayerMask()) {
					operationView.setRendererBean(bean, (MaskLayer) handingLayer);
				} else {
					operationView.setLayerRenderer(bean, selectIndex, maskLayer);
				}
			}
		} else {
			int count = layerView.getLayersList().size();
			List<ILayer> layers = layerView.getLayersList();
			for (int i = 0; i < count; i++) {
				ILayer layer = layers.get(i);
				// Each target stores its own bean.copy(), one copy per target, while the surface
				// receives the bean itself.
				layer.getTarget().rendererBean = bean.copy();
				operationView.setLayerRenderer(bean, i, null);
				if (layer instanceof LayerGroup) {
					MaskLayer maskLayer = ((LayerGroup) layer).getMaskLayer();
					if (maskLayer != null) {
						maskLayer.getTarget().rendererBean = bean.copy();
						operationView.setLayerRenderer(bean, i, maskLayer);
					}
				}
			}

			if (!layerView.getTransparentBackground()) {
				operationView.setRendererBean(bean, null);
				ILayer background = layerView.getBackgroundLayerMask();
				if (background != null) {
					background.getTarget().rendererBean = bean.copy();
					operationView.setRendererBean(bean, (MaskLayer) background);
				}
			}
		}
	}

	public void applyColorAdjustAt(EditRendererBean bean, int index, MaskLayer maskLayer) {
		operationView.setLayerRenderer(bean, index, maskLayer);
	}

	/**
	 * Every index lookup in this helper goes through the layer view, so the helper and the view
	 * agree on layer order.
	 */
	private int indexOfLayer(ILayer layer) {
		return layerView.indexOfLayer(layer);
	}

	public void applyFilter(Filter filter, float progress) {
		if (filter == null) {
			// A null filter clears the lookup and the shader and sends full progress 1.0.
			operationView.setBackgroundFilter(null, 1.0f, null);
		} else {
			Bitmap lookup = loadFilterBitmap(filter);
			operationView.setBackgroundFilter(lookup, progress, filter.shaderCode);
		}
	}

	public void applyFilterToLayer(ILayer layer, Filter filter, float progress) {
		int selectIndex = indexOfLayer(layer);
		boolean mask = false;
		// prepareFilter runs before the lookup is loaded or sent. A null filter yields a null
		// lookup, progress 1.0 and no shader code.
		if (layer instanceof MaskLayer) {
			((MaskLayer) layer).prepareFilter();
			mask = true;
		}

		Bitmap lookup = loadFilterBitmap(filter);
		if (filter != null) {
			operationView.setLayerFilter(selectIndex, mask, lookup, progress, filter.shaderCode);
		} else {
			operationView.setLayerFilter(selectIndex, mask, lookup, 1.0f, null);
		}
	}

	public void applyCartoonFilterAt(int index, boolean isMask, EffectBean bean) {
		operationView.setLayerCartoonFilter(index, isMask, bean);
	}

	/**
	 * Nothing is pushed for a null layer, while suspended, or when the layer has no mask bitmap.
	 * Mask layers are sent as Modify and all other layers as Add, carrying their full state.
	 */
	public void pushLayerOperation(ILayer layer, int index, boolean useMat) {
		if (layer != null) {
			if (suspended) {
				return;
			}
			if (layer.getMaskBitmap() == null) return;
			RenderOperation layerOperation = buildLayerOperationFull(layer, index, (layer instanceof MaskLayer) ? OperationType.Modify : OperationType.Add, useMat);
			operationView.pushOperation(layerOperation);
		}
	}

	public void pushLayerAt(ILayer layer, int index) {
		pushLayerOperation(layer, index, true);
	}

	/**
	 * While true, pushLayerOperation drops its pushes. setSuspended(false) replays every layer to
	 * bring the surface back in step.
	 */
	private boolean suspended = false;

	public void setSuspended(boolean suspended) {
		// The field is cleared before the replay runs. Otherwise pushLayerOperation would drop
		// every push in the first pass.
		this.suspended = suspended;
		// The first pass sends each layer and its group mask with base and blend disabled, using
		// the list position as the index.
		if (!suspended) {
			List<ILayer> layers = layerView.getLayersList();
			for (int i = 0; i < layers.size(); i++) {
				ILayer layer = layers.get(i);
				pushLayerOperation(layer, i, false);
				if (layer instanceof LayerGroup) {
					LayerGroup lg = (LayerGroup) layer;
					MaskLayer maskLayer = lg.getMaskLayer();
					if (maskLayer != null) {
						pushLayerOperation(maskLayer, i, false);
					}
				}
			}
			// The second pass re-pushes each layer and mask that has a mask bitmap as a Modify
			// with base and blend enabled. It must run after the first pass so that the entries it
			// modifies already exist.
			for (int i = 0; i < layers.size(); i++) {
				ILayer layer = layers.get(i);
				if (layer.getMaskBitmap() != null) {
					pushModifyLayer(layer);
				}
				if (layer instanceof LayerGroup) {
					LayerGroup lg = (LayerGroup) layer;
					MaskLayer maskLayer = lg.getMaskLayer();
					if (maskLayer != null && maskLayer.getMaskBitmap() != null) {
						pushModifyLayer(maskLayer);
					}
				}
			}
			// Requests a render 500 ms later through the layer view's message queue, after the
			// pushes above have been queued.
			layerView.postDelayed(this::notifyChangedInternal, 500);
		}
	}

	private void notifyChangedInternal() {
		if (operationView != null) {
			operationView.requestRender();
		}
	}

	/**
	 * Asks the surface to render again without pushing any new state.
	 */
	public void notifyUpdate() {
		if (operationView != null) {
			operationView.requestRender();
		}
	}

	/**
	 * Sends the watermark bitmap and its mapped quad straight to the surface, not as a
	 * RenderOperation. A null layer or a missing mask bitmap sends nothing.
	 */
	public void setWatermark(ILayer layer) {
		if (layer == null) {
			return;
		}

		RenderLayer renderLayer = new RenderLayer();
		renderLayer.getParams().getLayerParams().getBase().setBitmap(layer.getMaskBitmap());
		renderLayer.setLayerId(layer.getLayerId());

		Bitmap maskBitmap = layer.getMaskBitmap();
		if (maskBitmap == null) {
			return;
		}

		Matrix matrix = layer.getMatrix();
		RectQuad rect = mapLayerBounds(matrix, maskBitmap);
		renderLayer.getParams().getLayerParams().getBase().setRect(rect);
		operationView.setWatermarkLayer(renderLayer);
	}

	public void invalidateWatermark() {
		operationView.invalidateWatermark();
	}

	/**
	 * Maps the bitmap corners through the matrix, then applies RectQuad.translate with the surface
	 * width and height to get the quad the renderer uses.
	 */
	public RectQuad mapLayerBounds(Matrix matrix, Bitmap bitmap) {
		return computeQuad(matrix, bitmap).translate(operationView.getWidth(), operationView.getHeight());
	}

	/**
	 * Copies the four mapped corners from mappedPoints into a new quad, in the order of
	 * mapBitmapCorners. A null bitmap gives null.
	 */
	private RectQuad computeQuad(Matrix matrix, Bitmap bitmap) {
		RectQuad quad = new RectQuad();
		if (bitmap != null) {
			mapBitmapCorners(matrix, bitmap, mappedPoints);

			float f0X = mappedPoints[0];
			float f0Y = mappedPoints[1];
			float f1X = mappedPoints[2];
			float f1Y = mappedPoints[3];
			float f2X = mappedPoints[4];
			float f2Y = mappedPoints[5];
			float f3X = mappedPoints[6];
			float f3Y = mappedPoints[7];

			quad.getLeftTop().setX(f0X);
			quad.getLeftTop().setY(f0Y);

			quad.getRightTop().setX(f1X);
			quad.getRightTop().setY(f1Y);

			quad.getLeftBottom().setX(f2X);
			quad.getLeftBottom().setY(f2Y);

			quad.getRightBottom().setX(f3X);
			quad.getRightBottom().setY(f3Y);
			return quad;
		}
		return null;
	}

	/**
	 * The points array must hold at least eight floats, filled as x,y pairs. Example: a 100×50
	 * bitmap under an identity matrix maps to (0,0), (100,0), (0,50) and (100,50).
	 */
	public void mapBitmapCorners(Matrix matrix, Bitmap bitmap, float[] points) {
		// Corners in order: top-left, top-right, bottom-left, bottom-right
		layerPoints[0] = 0f;
		layerPoints[1] = 0f;
		layerPoints[2] = (float) bitmap.getWidth();
		layerPoints[3] = 0;
		layerPoints[4] = 0;
		layerPoints[5] = (float) bitmap.getHeight();
		layerPoints[6] = (float) bitmap.getWidth();
		layerPoints[7] = (float) bitmap.getHeight();
		matrix.mapPoints(points, layerPoints);
	}

	/**
	 * The blur is stored on the layer's target first, so later full rebuilds in
	 * buildLayerOperationFull, which read target.blurBean, keep it. The layer index is set even
	 * when the background target is chosen.
	 */
	public void applyBlurToLayer(ILayer layer, BlurBean blur, boolean isBackground) {
		RenderOperation operation = new RenderOperation();
		RenderLayer renderLayer = new RenderLayer();

		layer.getTarget().blurBean = blur;
		operation.setOperationType(OperationType.Modify);
		if (isBackground) {
			operation.setTarget(LayerTarget.Background);
		}

		int selectIndex = indexOfLayer(layer);
		operation.setLayerIndex(selectIndex);
		operation.setLayer(renderLayer);

		LayerParams params = renderLayer.getParams().getLayerParams();
		RenderFlags flags = operation.getFlags().getLayerFlags();
		if (layer instanceof MaskLayer) {
			params = renderLayer.getParams().getMaskParams();
			flags = operation.getFlags().getMaskFlags();
		}

		resetAdjustFlags(flags);
		applyBlur(params, blur);
		operationView.pushOperation(operation);
	}

	/**
	 * Sends the blur for the background only. Unlike applyBlurToLayer, it stores the blur on no
	 * target.
	 */
	public void applyBlurBackground(BlurBean blur) {
		RenderOperation operation = new RenderOperation();
		RenderLayer renderLayer = new RenderLayer();
		operation.setOperationType(OperationType.Modify);
		operation.setTarget(LayerTarget.Background);
		operation.setLayer(renderLayer);

		LayerParams params = renderLayer.getParams().getLayerParams();
		resetAdjustFlags(operation.getFlags().getLayerFlags());
		applyBlur(params, blur);
		operationView.pushOperation(operation);
	}

	/**
	 * Uses no touch point, so the magnifier and cursor are hidden while the eraser bitmap is
	 * updated.
	 */
	public void updateLayerEraser(ILayer layer, BrushStroke touch, List<BrushStroke> touches) {
		updateLayerEraserFull(layer, touch, touches, null, null, 0);
	}

	/**
	 * Only a LayerGroup produces an eraser image: its base layer allocates its buffers and draws
	 * the strokes. Any other layer, or a null drawing result, returns without pushing anything.
	 * Two operations follow, first the eraser bitmap at the layer's index and then the magnifier
	 * and cursor state on the Magnifier target.
	 */
	public void updateLayerEraserFull(ILayer layer, BrushStroke lastTouch, List<BrushStroke> allTouches, Point touchPoint, Point magnifierPoint, int magnifierSize) {
		if (layer == null) {
			return;
		}

		Bitmap eraserBitmap = null;
		if (layer instanceof LayerGroup) {
			LayerGroup group = (LayerGroup) layer;
			BitmapLayer baseLayer = group.getBaseLayer();
			baseLayer.allocateBuffers();
			eraserBitmap = baseLayer.drawStrokes(lastTouch, allTouches);
		}

		if (eraserBitmap == null) {
			return;
		}

		if (lastTouch != null) {
			Log.i(tag, "updateLayerEraser touchPoint: " + touchPoint);
		}

		RenderOperation operation = new RenderOperation();
		RenderLayer renderLayer = new RenderLayer();
		int layerIndex = indexOfLayer(layer);
		operation.setOperationType(OperationType.Modify);
		operation.setLayerIndex(layerIndex);
		operation.setLayer(renderLayer);

		LayerParams params = renderLayer.getParams().getLayerParams();
		resetMagnifierFlags(operation.getFlags().getLayerFlags());
		applyEraserBitmap(params, eraserBitmap);
		operationView.pushOperation(operation);

		RenderOperation magnifierOperation = new RenderOperation();
		RenderLayer magnifierLayer = new RenderLayer();
		LayerTarget target = LayerTarget.Magnifier;
		magnifierOperation.setTarget(target);
		magnifierOperation.setOperationType(OperationType.Modify);
		magnifierOperation.setLayer(magnifierLayer);
		RenderFlags flags = magnifierOperation.getFlags().getLayerFlags();
		params = magnifierLayer.getParams().getLayerParams();
		resetMagnifierPoints(flags);
		applyMagnifier(params, touchPoint, magnifierPoint, magnifierSize);
		operationView.pushOperation(magnifierOperation);
	}

	private void applyEraserBitmap(LayerParams params, Bitmap bitmap) {
		if (bitmap == null) {
			params.getEraser().setEnabled(false);
		} else {
			params.getEraser().setEnabled(true);
		}

		params.getEraser().setBitmap(bitmap);
	}

	/**
	 * With a touch point, both the magnifier and the cursor are shown. The cursor gets half the
	 * magnifier size, so a size of 200 gives a 100×100 cursor and a 200×200 magnifier.
	 * magnifierPoint must then be non-null, because its coordinates are read. Without a touch
	 * point both are hidden.
	 */
	private void applyMagnifier(LayerParams params, Point touchPoint, Point magnifierPoint, int magnifierSize) {
		params.getEraser().setEnabled(true);
		if (touchPoint != null) {
			params.getEraser().getMagnifier().setVisible(true);
			params.getEraser().getCursor().setVisible(true);
			params.getEraser().getCursor().setWidth(magnifierSize / 2);
			params.getEraser().getCursor().setHeight(magnifierSize / 2);

			params.getEraser().getCursor().setX(touchPoint.x);
			params.getEraser().getCursor().setY(touchPoint.y);

			params.getEraser().getMagnifier().setColor(-1);
			params.getEraser().getMagnifier().setOffset(-3);
			params.getEraser().getMagnifier().setWidth(magnifierSize);
			params.getEraser().getMagnifier().setHeight(magnifierSize);
			params.getEraser().getMagnifier().setX(magnifierPoint.x);
			params.getEraser().getMagnifier().setY(magnifierPoint.y);
		} else {
			params.getEraser().getMagnifier().setVisible(false);
			params.getEraser().getCursor().setVisible(false);
		}
	}
}
