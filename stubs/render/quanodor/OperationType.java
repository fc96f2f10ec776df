package quanodor;

/** Stand-in for the GL renderer's operation kinds. */
public enum OperationType {
    Add, Modify, Remove, Switch, RemoveAllCommon,
    ExportAllLayers, ExportAllLayersWithoutWatermark, ExportOneLayerWithoutWatermark
}
