package oracle.xquery.mapper.core.ui.schemabrowser.models;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcFileUtil;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.common.util.FcStringMatcher;

import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * Provides a means for figuring out the list of global types in a given set of schemas. It caches the previous
 * compilations so re- compilation does not have to be done for unchanged schemas/schema files.
 * 
 * <p>
 * Cache is managed per project directory.
 * </p>
 */
public class SchemaCatalogManager {

   // ********************
   // *** Utility Methods
   // ********************

   /**
    * Interface to provide monitoring on a time consuming or blocking operation.
    */
   public interface IProgressMonitor {
      /** unknown amount of work */
      public static final int UNKNOWN = -1;

      /**
       * Sets the currently running sub-task name to a new value.
       * 
       * @param taskName
       *           the name (or description) of the subtask currently in progress
       */
      void setTaskName(String taskName);

      /**
       * Notifies that the main task is beginning.
       * 
       * @param name
       *           the name (or description) of the task
       * @param totalWork
       *           the total number of work units into which the main task is been subdivided. If the value is
       *           {@link #UNKNOWN} it indicates that the number of work units cannot be predetermined.
       */
      void beginTask(String name, int totalWork);

      /**
       * Notifies that a given number of work unit of the main task has been completed. Note that this amount represents
       * an installment, as opposed to a cumulative amount of work done to date.
       * 
       * @param work
       *           the number of work units just completed
       */
      void worked(int work);

      /**
       * Notifies that the work is done; that is, either the main task is completed or the user canceled it. This method
       * may be called more than once (implementors should be prepared to handle this case).
       */
      void done();

      /**
       * Cancels the operation This method is called to indicate that the operation should be canceled.
       */
      void cancel();

      /**
       * Returns whether cancellation of current operation has been requested. Long-running operations should poll to
       * see if cancellation has been requested.
       * 
       * @return <code>true</code> if cancellation has been requested, and <code>false</code> otherwise
       */
      boolean isCanceled();
   }

   /**
    * Empty progress monitor. This is used as the default progress monitor when a <code>null</code> progress monitor is
    * passed to methods that expect a progress monitor
    */
   public static class NullProgressMonitor implements IProgressMonitor {
      /**
       * Shared lazily created instance. It has no synchronization, so more than one instance can
       * be created under a race.
       */
      private static IProgressMonitor c_instance = null;
      private boolean _canceled = false;

      public static IProgressMonitor getInstance() {
         if (c_instance == null) {
            c_instance = new NullProgressMonitor();
         }

         return c_instance;
      }

      public void beginTask(String msg, int total) {
         ;
      }

      public void cancel() {
         _canceled = true;
      }

      public void done() {
         ;
      }

      public boolean isCanceled() {
         return _canceled;
      }

      public void setTaskName(String taskName) {
         ;
      }

      public void worked(int amount) {
         ;
      }
   }

   // ****************
   // *** Actual Code
   // ****************

   private static SchemaCatalog c_schemaCatalog = null;

   /**
    * Compared without regard to case, so "A.XSD" counts as a schema file. A null path gives an
    * empty suffix and so never matches.
    */
   private static final String XSD_EXT = "xsd";

   static {
      init();
   }

   private SchemaCatalogManager() {
   }

   private synchronized static void init() {
      if (c_schemaCatalog != null) {
         return;
      }
      c_schemaCatalog = SchemaCatalog.getInstance();
   }

   public static boolean isXsdExtension(File path) {
      String ext = (path!=null) ? FcFileUtil.getSuffix(path.getName()) : "";
      return XSD_EXT.equalsIgnoreCase(ext);
   }

   /**
    * @return a collection of built-in types.
    */
   public static Collection<SchemaTypeInfo> getBuiltInTypes() {
      return SchemaCatalog.getBuiltInTypes();
   }

   /**
    * @return collection of collections of global type information matching the project directories and resource, one
    *         collection of type information for each matching schema file The resource can be a schema file or
    *         directory in the project(s).
    */
   @SuppressWarnings("unchecked")
   public static Collection<Collection<SchemaTypeInfo>>
      getSchemaTypes(IProgressMonitor monitor, List<File> projects, File resource) {

      if (monitor == null) {
         monitor = NullProgressMonitor.getInstance();
      }

      // With no resource every project is scanned. Otherwise only the schemas of that resource are
      // used.
      ArrayList<File> schemaFiles = new ArrayList<File>();
      if (resource == null) {
         schemaFiles.addAll(findAllSchemas(projects, monitor));
      }
      else {
         schemaFiles.addAll(findSchemas(projects, resource));
      }

      // sort list files by absolute path
      Collections.sort(schemaFiles, new Comparator() {
         public int compare(Object o1, Object o2) {
            return ((File) o1).getAbsolutePath().compareToIgnoreCase(((File) o2).getAbsolutePath());
         }
      });

      // parse all the schemas to get the types
      return parseAndGetSchemaTypes(monitor, projects, schemaFiles);
   }

   /**
    * @param monitor
    * @param projects
    * @param schemaFiles
    * @return list of collections of SchemaTypeInfo types
    */
   private static Collection<Collection<SchemaTypeInfo>>
      parseAndGetSchemaTypes(IProgressMonitor monitor, List<File> projects,
                             Collection<File> schemaFiles) {

      // Returns one collection per file processed, in input order. If the monitor is canceled the
      // loop stops, so fewer collections than files may come back.
      String msg = I18NXQueryUtils.getResource("indexing.schemas");
      int total = schemaFiles.size();
      monitor.beginTask(msg, total);

      List<Collection<SchemaTypeInfo>> lists = new ArrayList<Collection<SchemaTypeInfo>>();
      int nRemains = schemaFiles.size();
      for (File xsd : schemaFiles) {
         if (monitor.isCanceled()) {
            break;
         }
         // Message text depends on the count. With 3 files the task shows 3, then 2, then the
         // singular form for 1, because nRemains is decremented after the name is set.
         String filesRemain = (nRemains == 1) ? I18NXQueryUtils.getResource("0.file.remains") 
                                              : I18NXQueryUtils.getResource("0.files.remain");
         File projectDir = getProjectDirOfFile(projects, xsd);
         monitor.setTaskName(msg + "  " + MessageFormat.format(filesRemain, nRemains) + "  "
                             + (projectDir != null ? projectDir.getName() + "/.../" : "") + xsd.getName());
         nRemains--;

         Collection<SchemaTypeInfo> types = c_schemaCatalog.getCachedSchemaTypes(xsd);

         // On a cache miss the file is parsed and the result cached. If parsing throws, an empty
         // collection is still added but nothing is cached, so the next call tries the file again.
         if (types == null) {
            types = new ArrayList<SchemaTypeInfo>();
            try {
               parseSchema(xsd, types);
               c_schemaCatalog.setCachedSchemaTypes(xsd, types);
            } catch (Exception e) {
              // Schema errors (XmlException) are logged as warnings. Any other exception is logged
              // as severe.
              if (!(e instanceof XmlException)) {
                 Logger.getLogger(SchemaCatalogManager.class.getName()).log(Level.SEVERE, "", e);
              }
              else { // schema parse errors are only logged as warnings
                 Logger.getLogger(SchemaCatalogManager.class.getName()).log(Level.WARNING, "", e);
              }
            }
         }

         monitor.worked(1);
         lists.add(types);

      }

      return lists;
   }

   /**
    * @param projects
    * @param monitor
    * @return the schema files found in the project directories
    */
   private static Collection<File> findAllSchemas(List<File> projects, SchemaCatalogManager.IProgressMonitor monitor) {

      // Reports one work unit per project before scanning it, so progress moves even for entries
      // that are not directories.
      String msg = I18NXQueryUtils.getResource("locating.schemas");
      Collection<File> schemaFiles = new ArrayList<File>();

      int total = projects.size();
      monitor.beginTask(msg, total);

      for (File proj : projects) {
         if (monitor.isCanceled()) {
            break;
         }

         // simple progress monitor
         monitor.worked(1);

         if (proj.isDirectory() && proj.exists()) {
            monitor.setTaskName(MessageFormat.format(msg + " " + "under project directory {0}",
                                                     proj.getName()));
            schemaFiles.addAll(findSchemas(projects, proj));
         }
         else {
            monitor.setTaskName(msg);
         }
      }
      return schemaFiles;
   }

   /**
    * @param projects
    * @param resource
    * @return the schema files of the resource
    */
   private static Collection<File> findSchemas(List<File> projects, File resource) {
      // A single file resource is returned as is, without checking its extension or whether it
      // lies under a project.
      File project = getProjectDirOfFile(projects, resource);

      // a single schema file
      if (resource != null && resource.isFile()) {
         Collection<File> schemaFiles = new ArrayList<File>();
         schemaFiles.add(resource);
         return schemaFiles;
      }

      // find schemas in the project
      Collection<File> schemaFiles = c_schemaCatalog.getSchemaFilesInProject(project);

      // A null resource or the project directory itself gives all of the project's schema files.
      if (resource == null || resource.equals(project)) {
         return schemaFiles;
      }

      // find the schemas in the specific resource
      String resourcePath = resource.getAbsolutePath();
      // A trailing separator keeps a sibling with the same prefix out, so /p/schemas does not
      // match /p/schemas2/a.xsd.
      resourcePath = resource.isDirectory() ? (resourcePath + File.separator) : resourcePath;
      Collection<File> resourceSchemaFiles = new ArrayList<File>();
      for (File file : schemaFiles) {
         if (file.getAbsolutePath().startsWith(resourcePath)) {
            resourceSchemaFiles.add(file);
         }
      }
      return resourceSchemaFiles;
   }

   /**
    * @param projectDirs
    * @param resource
    * @return the project directory of the schema which is either the resource or a file in the resource
    */
   private static File getProjectDirOfFile(List<File> projectDirs, File resource) {
      // Both paths get a trailing separator, so a project matches itself and its contents but not
      // a sibling with the same prefix: "/w/p/" is a prefix of "/w/p/a.xsd/" but not of
      // "/w/p2/a.xsd/". The first matching project wins, and null means the resource is in none of
      // them.
      String resourcePath = resource.getAbsolutePath() + File.separator;
      for (File dir : projectDirs) {
         String dirPath = dir.getAbsolutePath() + File.separator;
         if (resourcePath.startsWith(dirPath)) {
            return dir;
         }
      }

      // shouldn't get here unless the resource is not in projectDirs
      return null;
   }

   /**
    * Returns null when lists is null, when either filter is blank, or when canceled; null is not
    * the same as an empty match list. beginTask is reported before these checks.
    */
   public static List<SchemaTypeInfo> findMatchingTypes(IProgressMonitor monitor, Collection<Collection<SchemaTypeInfo>> lists,
                                                        String filterNSStr, String filterNameStr, int filterType, boolean restrictedTypesForDS) {
      if (lists == null) {
         return null;
      }

      if (monitor == null) {
         monitor = NullProgressMonitor.getInstance();
      }

      monitor.beginTask(I18NXQueryUtils.getResource("searching.types"), lists.size());

      if (FcStrUtil.isBlank(filterNSStr) || FcStrUtil.isBlank(filterNameStr)) {
         return null;
      }

      if (monitor.isCanceled()) {
         return null;
      }

      // add the trailing wildcard
      String nsPattern = filterNSStr.trim();
      char lastChar = nsPattern.charAt(nsPattern.length() - 1);
      if (lastChar != '?' && lastChar != '*') {
         nsPattern = nsPattern + '*';
      }

      FcStringMatcher nsMatcher = new FcStringMatcher(nsPattern, true);

      // add the trailing wildcard
      String namePattern = filterNameStr.trim();
      lastChar = namePattern.charAt(namePattern.length() - 1);
      if (lastChar != '?' && lastChar != '*') {
         namePattern = namePattern + '*';
      }

      FcStringMatcher nameMatcher = new FcStringMatcher(namePattern, true);

      // match both name and namespace
      List<SchemaTypeInfo> result = new ArrayList<SchemaTypeInfo>();
      for (Collection<SchemaTypeInfo> types : lists) {
         for (SchemaTypeInfo typeInfo : types) {
            if (monitor.isCanceled()) {
               return null;
            }
            // filter by type
            if (!typeInfo.matchesFilter(filterType)) {
               continue;
            }

            // check to make sure global element matches what schema application actually allows
            if (restrictedTypesForDS) {
               boolean allowed = false;
               if (!typeInfo.isGlobalSimpleElement()) {
                  String targetNameSpace = typeInfo.getSchemaTargetNamespace();
                  if ((targetNameSpace == null && typeInfo.getQName().getNamespaceURI().length() <= 0) ||
                      (targetNameSpace != null && typeInfo.getQName().getNamespaceURI().equals(targetNameSpace))) {
                     allowed = true;
                  }
               }
               if (!allowed) {
                  continue; // not valid
               }
            }

            // filter by name and namespace filtering
            if (nameMatcher.match(typeInfo.getName()) && nsMatcher.match(typeInfo.getNamespace())) {
               result.add(typeInfo);
            }
         }

      }

      return result;
   }

   /**
    * Compiles a single schema file with XMLBeans and adds its global elements, types and
    * attributes to list. A null file adds nothing. Parse and compile errors propagate to the
    * caller.
    */
   private static void parseSchema(File xsd, Collection<SchemaTypeInfo> list) throws XmlException, IOException {

      if (xsd == null) {
         return;
      }

      // parse the file with xmlbeans
      XmlObject xmlObject = XmlObject.Factory.parse(xsd);
      XmlOptions options = new XmlOptions();
      // Allows XMLBeans to download schemas that are imported or included by URL while compiling.
      options.setCompileDownloadUrls();
      SchemaTypeSystem schemaTypeSystem =
        XmlBeans.compileXsd(new XmlObject[] { xmlObject }, XmlBeans.getContextTypeLoader(), options);

      // get the top-level components: global elements, types and attributes
      SchemaGlobalElement[] globalElements = schemaTypeSystem.globalElements();
      SchemaType[] globalTypes = schemaTypeSystem.globalTypes();
      SchemaGlobalAttribute[] globalAttributes = schemaTypeSystem.globalAttributes();

      SchemaDocument schemaDoc = null;
      String targetNameSpace = null;
      // The target namespace is known only when the parsed object is a schema document; otherwise
      // both schemaDoc and the namespace stay null.
      if (xmlObject instanceof SchemaDocument) {
         schemaDoc = (SchemaDocument) xmlObject;
         targetNameSpace = schemaDoc.getSchema().getTargetNamespace();
      }

      // put the type info into the list
      SchemaTypeInfo schemaTypeInfo;
      for (SchemaGlobalElement ge : globalElements) {
         schemaTypeInfo = new SchemaTypeInfo(xsd, ge, schemaDoc);
         // Only entries that are chameleon or pass isLocalType are kept. The same test is applied
         // to all three component kinds.
         if (schemaTypeInfo.isChameleon() || schemaTypeInfo.isLocalType()) {
            list.add(schemaTypeInfo);
         }
      }
      for (SchemaType gt : globalTypes) {
         schemaTypeInfo = new SchemaTypeInfo(xsd, gt, schemaDoc);
         if (schemaTypeInfo.isChameleon() || schemaTypeInfo.isLocalType()) {
            list.add(schemaTypeInfo);
         }
      }
      for (SchemaGlobalAttribute ga : globalAttributes) {
         schemaTypeInfo = new SchemaTypeInfo(xsd, ga, schemaDoc);
         if (schemaTypeInfo.isChameleon() || schemaTypeInfo.isLocalType()) {
            list.add(schemaTypeInfo);
         }
      }

   }

   public static void dumpMaps() {
      c_schemaCatalog.dumpMaps();
      return;
   }

   // ****************************
   // *** Document Change Listener
   // ****************************
   private static class SchemaDocumentListener implements DocumentListener {

      /**
       * Any edit to a document mapped to a schema file drops that file's cached types, so the next
       * lookup compiles it again. For an unmapped document the lookup is null, and removing a null
       * key from the HashMap changes nothing.
       */
      private void documentChanged(DocumentEvent event) {
         // clear the cache for this file so a new compile can be done
         File file = c_schemaCatalog.getDocumentFile(event.getDocument());
         c_schemaCatalog.clearTypesCache(file);
      }

      public void changedUpdate(DocumentEvent e) {
         documentChanged(e);
      }

      public void insertUpdate(DocumentEvent e) {
         documentChanged(e);
      }

      public void removeUpdate(DocumentEvent e) {
         documentChanged(e);
      }

   }
}
