package common;

import quanodor.ItemView;

/**
 * Where an item registry puts the pages it builds: the container keeps each page, shows its menu
 * entry and opens the page when that entry is picked.
 */
public interface PageContainer {
    void addPage(ItemView<?> page);
}
