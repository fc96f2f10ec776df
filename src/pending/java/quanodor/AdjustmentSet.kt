/*
 * Groups one fixed instance per image adjustment as read-only properties; brightness, contrast,
 * hue and highlights default to disabled with zero value.
 */
package quanodor

class AdjustmentSet(
    val brightness: BrightnessParam = BrightnessParam(),
    val contrast: ContrastParam = ContrastParam(),
    val saturation: SaturationParam = SaturationParam(),
    val temperature: AdjustParam = AdjustParam(false, 0f, 0f),
    val sharpness: SharpnessParam = SharpnessParam(),
    val hue: HueParam = HueParam(),
    val highlights: HighlightsParam = HighlightsParam(),
    val shadows: ShadowsParam = ShadowsParam(),
) {
}
