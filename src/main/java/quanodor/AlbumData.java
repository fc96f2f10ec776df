/*
 * Plain mutable holder for one album's display and selection state: title and subtitle text, a
 * picture list, a selection flag, and a path, count, name and numeric id. Each field has a getter
 * and setter that store or return it as given, with no checks or derived values.
 */
package quanodor;

import com.belsaren.quanodor.gallery.model.Picture;

import java.util.List;

public class AlbumData
{
    private CharSequence title;
    private CharSequence subtitle;

    /**
     * Stored and returned as the same list reference, so changes a caller makes to it are seen by
     * every other holder of that list.
     */
    private List<Picture> pictures;
    /**
     * Starts unselected; only setSelected changes it.
     */
    private boolean selected = false;

    private String path;
    private int count;
    private String name;
    /**
     * Defaults to 0 until setId is called.
     */
    private long id;

    public CharSequence getTitle()
    {
        return title;
    }

    public List<Picture> getPictures()
    {
        return pictures;
    }

    public void setTitle(CharSequence title)
    {
        this.title = title;
    }

    public void setPictures(List<Picture> pictures)
    {
        this.pictures = pictures;
    }

    public void setSubtitle(CharSequence subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public CharSequence getSubtitle()
    {
        return subtitle;
    }

    public void setSelected(boolean select)
    {
        this.selected = select;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
