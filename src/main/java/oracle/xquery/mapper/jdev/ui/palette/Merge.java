package oracle.xquery.mapper.jdev.ui.palette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.PaletteGroup;
import oracle.ide.palette2.PaletteItem;
import oracle.ide.palette2.PaletteSection;

/**
 * Collection of methods to add a content of a new page to a current page.
 *
 */
class Merge {
  
  // utility class
  private Merge() {
  }

  
  /**
   * Adds a contents of a new page to a current page.
   * Matching groups are merged; groups not matching are taken from the new page.
   * 
   * @param currentPage current page
   * @param newPage a page to add
   * @return true if current page was changed
   */
  static boolean merge(XQueryPalettePage currentPage, XQueryPalettePage newPage) {
    // Copies are taken because groups are removed from and added to the page while these lists are
    // read.
    List<PaletteGroup> currentGroups = new ArrayList<PaletteGroup>(currentPage.getGroups());
    List<PaletteGroup> newGroups = new ArrayList<PaletteGroup>(newPage.getGroups());
    // Starts as changed when the two group lists differ by equals, in content or order.
    boolean changed = !currentGroups.equals(newGroups);

    // Remove all groups from current page.
    // The groups are added back below, either from the current or from the new groups.
    for(PaletteGroup currentGroup : currentGroups) {
      currentPage.removeGroup((DefaultPaletteGroup)currentGroup);
    }

    // Add new groups. Each group either copies a current group or is copied from a new group
    for(PaletteGroup newGroup : newGroups) {
      // Matching uses the groups' equals; a matched current group is removed from the list so it
      // matches only once, and whatever remains had no counterpart.
      int iCurrentGroup = currentGroups.indexOf(newGroup);
      if(iCurrentGroup >= 0) {
        PaletteGroup currentGroup = currentGroups.remove(iCurrentGroup);
        // if both are XQueryPaletteGroup, process more deeply
        if(currentGroup instanceof XQueryPaletteGroup && newGroup instanceof XQueryPaletteGroup) {
          changed |= merge((XQueryPaletteGroup)currentGroup, (XQueryPaletteGroup)newGroup);
          currentPage.addGroup(currentGroup);
        } else {
          // if not both are XQueryPaletteGroup, it is not important what group is taken
          if(areEqualContent(currentGroup, newGroup)) {
            currentPage.addGroup(currentGroup);
          } else {
            currentPage.addGroup(newGroup);
            changed = true;
          }
        }
      } else {
        // add a group not existing before
        currentPage.addGroup(newGroup);
        changed = true;
      }
    }
    
    // Current groups left without a counterpart also count as a change.
    return changed || !currentGroups.isEmpty();
  }
  
  /**
   * Merges two XQuery group. See {@link #merge(XQueryPalettePage, XQueryPalettePage)}
   * @param currentGroup an existing current group
   * @param newGroup a new group which is about be installed
   * @return true if something was changed, otherwise false
   */
  static boolean merge(XQueryPaletteGroup currentGroup, XQueryPaletteGroup newGroup) {
    // Copies are taken because the group's sections are cleared and rebuilt while these lists are
    // read.
    List<PaletteSection> currentSections = new ArrayList<PaletteSection>(currentGroup.getSections());
    List<PaletteSection> newSections = new ArrayList<PaletteSection>(newGroup.getSections());
    boolean changed = !currentSections.equals(newSections);
    
    // remove all sections first
    currentGroup.removeAllSections();

    // add all new and change existing
    for(PaletteSection newSection : newSections) {
      // Find a matching existing section
      int iCurrentSection = currentSections.indexOf(newSection);
      if(iCurrentSection >= 0) {
        PaletteSection currentSection = currentSections.remove(iCurrentSection);
        // if both are XQueryPaletteSection, process more deeply
        if(newSection instanceof XQueryPaletteSection && currentSection instanceof XQueryPaletteSection) {
          changed |= merge((XQueryPaletteSection)currentSection, (XQueryPaletteSection)newSection);
          currentGroup.addSection(currentSection);
        } else {
          // if not both are XQueryPaletteSection, it is not important what section is taken
          if(areEqualContent(currentSection, newSection)) {
            currentGroup.addSection(currentSection);
          } else {
            changed = true;
            currentGroup.addSection(newSection);
          }
        }
      } else {
        currentGroup.addSection(newSection);
        changed = true;
      }
    }
    
    // remember changes if something was left behind
    return changed || !currentSections.isEmpty();
  }

  /**
   * Merges two existing XQuery section.
   * Matching items are kept from the current section, the others are taken from the new section.
   * See {@link #merge(XQueryPalettePage, XQueryPalettePage)}
   * @param currentSection an existing current section
   * @param newSection a new section which is about be installed
   * @return true if something was changed, otherwise false
   */
  static boolean merge(XQueryPaletteSection currentSection, XQueryPaletteSection newSection) {
    // Items present in both are kept as the current instances; the resulting order follows the new
    // section.
    List<PaletteItem> currentItems = new ArrayList<PaletteItem>(currentSection.getItems());
    List<PaletteItem> newItems = new ArrayList<PaletteItem>(newSection.getItems());
    boolean changed = !currentItems.equals(newItems);
    
    currentSection.removeAllItems();

    for(PaletteItem newItem : newItems) {
      int iCurrentItem = currentItems.indexOf(newItem);
      if(iCurrentItem >= 0) {
        PaletteItem currentItem = currentItems.remove(iCurrentItem);
        currentSection.addItem(currentItem);
      } else {
        currentSection.addItem(newItem);
        changed = true;
      }
    }
    
    // Also true when some current items had no counterpart and were dropped.
    return changed || !currentItems.isEmpty();
  }
  
  /**
   * True when both groups have equal section collections and each pair of sections, in iteration
   * order, has equal items.
   */
  static boolean areEqualContent(PaletteGroup group1, PaletteGroup group2) {
    Collection<PaletteSection> sections1 = group1.getSections();
    Collection<PaletteSection> sections2 = group2.getSections();
    if(!sections1.equals(sections2)) {
      return false;
    }
    Iterator<PaletteSection> iterator1 = sections1.iterator();
    Iterator<PaletteSection> iterator2 = sections2.iterator();
    // Both iterators yield the same number of sections here, since the collections compared equal.
    while(iterator1.hasNext()) {
      PaletteSection section1 = iterator1.next();
      PaletteSection section2 = iterator2.next();
      if(!areEqualContent(section1, section2)) {
        return false;
      }
    }
    
    return true;
  }

  static boolean areEqualContent(PaletteSection section1, PaletteSection section2) {
    Collection<PaletteItem> items1 = section1.getItems();
    Collection<PaletteItem> items2 = section2.getItems();
    // Only the item collections are compared; the sections' own properties are not.
    return items1.equals(items2);
  }
}
