/*
 * Checks EditHistory's cursor. Three background pushes allow undo but not redo. An undo returns
 * the undone operation and enables redo. A push made after an undo removes the redo.
 */
package story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import quanodor.EditHistory;
import quanodor.EditOperation;

/** The story editor's undo list: what undo and redo may do, and an edit after undo dropping the redo. */
public class EditHistoryTest {

    @Test
    public void undoAndRedoFollowTheCursorAndANewEditDropsTheRedo() {
        EditHistory history = new EditHistory();
        assertFalse(history.canUndo());
        assertFalse(history.canRedo());
        for (int color = 1; color <= 3; color++) {
            history.push(EditOperation.createBackgroundOperation(history, color));
        }
        assertTrue(history.canUndo());
        assertFalse(history.canRedo());

        EditOperation undone = history.undo();
        // The third push is undone; getBackground(true) gives its colour before the change (2),
        // while getBackground(false) gives the colour it set (3).
        assertEquals(2, undone.getBackground(true).color);
        assertTrue(history.canRedo());
        assertEquals(3, history.redo().getBackground(false).color);

        history.undo();
        // After undoing colour 3, pushing 9 drops 3 from the redo side, so redo returns null and
        // the next undo reverts 9.
        history.push(EditOperation.createBackgroundOperation(history, 9));
        assertFalse(history.canRedo());
        assertNull(history.redo());
        assertEquals(9, history.undo().getBackground(false).color);
    }
}
