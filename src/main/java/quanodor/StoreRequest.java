package quanodor;

/** A material picked in the store, handed to the editor through ContentHolder. */
public class StoreRequest {
    public MaterialInfo materialInfo;
}
