package quanodor

/**
 * One adjustment as the seek bar shows it: its range (min..max), its neutral value, the current
 * value and the adjustment type code that the panel's listener receives back.
 */
class AdjustSeekItem {
    var min = 0f
    var max = 100f
    var default = 0f
    var value = 0f
    var type = 0
}
