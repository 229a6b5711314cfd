/*
 * Caches schema discovery and parse results as a single shared instance. It keeps three maps:
 * project directories to the .xsd files found by a recursive walk, schema files to their parsed
 * type lists, and editor documents to schema files. Type lists sit behind soft references, so the
 * garbage collector may drop them and the next lookup then sees a miss. Instance methods that
 * touch the maps are synchronized on the instance. File lists go out as fresh ArrayList copies, so
 * the caller's edits never reach the cache. Built-in types are cached apart in a static soft
 * reference, guarded by the class lock.
 */
package oracle.xquery.mapper.core.ui.schemabrowser.models;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.text.Document;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;

class SchemaCatalog {

   /**
    * Each value is the cached list itself: addSchemaFilesToProject and removeFileFromCache change
    * it in place, and callers only ever receive copies of it.
    */
   private HashMap<File, Collection<File>> _projectToFilesMap; // map from project dir to XML schemas
   /**
    * An entry can stay in the map after its referent is reclaimed, and getCachedSchemaTypes then
    * reports it as null, the same as a file that was never parsed.
    */
   private HashMap<File, SoftReference<Collection<SchemaTypeInfo>>> _fileToTypesMap; // map from XML schema to types
   private HashMap<Document, File> _documentFileMap; // inner map that maps a document to the a file managed by
                                                     // _fileTypesMap

   private static SchemaCatalog c_schemaCatalog = null;
   /**
    * Read and written only inside the static synchronized getBuiltInTypes, so it is guarded by the
    * class lock.
    */
   private static SoftReference<Collection<SchemaTypeInfo>> c_builtInTypeListRef = null;

   /**
    * Lazy creation under the class lock, so two threads cannot each build their own catalog.
    */
   public synchronized static SchemaCatalog getInstance() {
      if (c_schemaCatalog == null) {
         c_schemaCatalog = new SchemaCatalog();
      }

      return c_schemaCatalog;
   }

   private SchemaCatalog() {
      init();
   }

   private void init() {
      _projectToFilesMap = new HashMap<File, Collection<File>>();
      _fileToTypesMap = new HashMap<File, SoftReference<Collection<SchemaTypeInfo>>>();
      _documentFileMap = new HashMap<Document, File>();
   }

   /**
    * Copies into a new ArrayList and passes null through. The lock means getCachedProjects, which
    * holds no lock of its own, still copies the key set under the instance lock.
    */
   private synchronized <T> Collection<T> clone(Collection<T> collection) {
      if (collection == null) {
         return null;
      }

      Collection<T> cloneCollection = new ArrayList<T>(collection);
      return cloneCollection;
   }

   /**
    * Rebuilds the list when the reference was never set or its referent has been reclaimed.
    */
   synchronized static Collection<SchemaTypeInfo> getBuiltInTypes() {
      Collection<SchemaTypeInfo> typeList =
         (c_builtInTypeListRef == null) ? null : c_builtInTypeListRef.get();
      if (typeList != null) {
         return typeList;
      }

      typeList = new ArrayList<SchemaTypeInfo>();
      // The reference is stored before the list is filled. This is harmless because no other
      // caller can enter this method until it returns.
      c_builtInTypeListRef = new SoftReference<Collection<SchemaTypeInfo>>(typeList);

      List<QName> builtInTypes = SchemaTypeUtil.getBuiltInTypes();

      // Each built-in QName becomes a SchemaTypeInfo with no file and no schema document. The two
      // duration types are skipped only when both the xs prefix and the XML Schema namespace
      // match.
      for (QName typeQName : builtInTypes) {
         // filter the xs:dayTimeDuration and xs:yearMonthDuration built-ins out of the schema browser
         if ("xs".equals(typeQName.getPrefix()) &&
             "http://www.w3.org/2001/XMLSchema".equals(typeQName.getNamespaceURI()) &&
             ("dayTimeDuration".equals(typeQName.getLocalPart()) ||
              "yearMonthDuration".equals(typeQName.getLocalPart()))) {
          continue;
         }
         typeList.add(new SchemaTypeInfo(null, typeQName, null));
      }
      
      return typeList;
   }

   /**
    * Scans only on a cache miss. An empty directory caches an empty list, so files added to it
    * later are not found by rescanning. A project that is not an existing directory is never
    * cached, and clone(null) makes the call return null.
    */
   public synchronized Collection<File> getSchemaFilesInProject(File project) {
      if (project == null) {
         return Collections.emptyList();
      }

      Collection<File> files =
         (project.isDirectory() && project.exists()) ? _projectToFilesMap.get(project) : null;
      if (files == null) {
         ArrayList<File> schemaFiles = null;
         if (project.isDirectory() && project.exists()) {
            ArrayList<File> allFiles = new ArrayList<File>();
            getAllFilesInDirectory(project, allFiles);
            schemaFiles = new ArrayList<File>();
            for (File file : allFiles) {
               if (SchemaCatalogManager.isXsdExtension(file)) {
                  schemaFiles.add(file);
               }
            }
            _projectToFilesMap.put(project, schemaFiles);
         }

         files = schemaFiles;
      }
      return clone(files);
   }

   /**
    * Depth-first walk that collects only non-directories. listFiles gives null when the directory
    * cannot be read, and that case is treated as having no children.
    */
   private void getAllFilesInDirectory(File file, ArrayList<File> list) { 
      if (!file.exists()) return;
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         for (File f : (children == null) ? new File[0] : children) {
            getAllFilesInDirectory(f, list);
         }
      }
      else {
         list.add(file);
      }
   }

   /**
    * A chance to add more schema files to the cached per project, typically from dnd files to schema tree nodes.
    * 
    * @param project -
    *           cached project
    * @param schemaFiles -
    *           schema files to add
    * @return a copy of the project's schema files, or null if the project is not cached
    */
   synchronized Collection<File> addSchemaFilesToProject(File project, Collection<File> schemaFiles) {

      // An uncached project returns null and no entry is created. Duplicates and files that no
      // longer exist are skipped.
      Collection<File> existingSchemaFiles = _projectToFilesMap.get(project);

      if (existingSchemaFiles == null) {
         return null;
      }
      for (File file : schemaFiles) {
         if (!existingSchemaFiles.contains(file) && file.exists()) {
            existingSchemaFiles.add(file);
         }
      }

      return clone(existingSchemaFiles);
   }

   /**
    * The file is taken out of every project's list, because nested project directories can each
    * hold it.
    */
   synchronized void removeFileFromCache(File file) {
      clearTypesCache(file);

      Collection<File> files;
      for (Map.Entry<File, Collection<File>> entry : _projectToFilesMap.entrySet()) {
         files = entry.getValue();
         if (files != null) {
            files.remove(file);
         }
      }
   }

   /**
    * Returns the first match in HashMap iteration order, so with overlapping projects the result
    * is not fixed.
    */
   synchronized File getProjectOfFile(File file) {
      for (Map.Entry<File, Collection<File>> entry : _projectToFilesMap.entrySet()) {
         if (entry.getValue() != null && entry.getValue().contains(file)) {
            return entry.getKey();
         }
      }

      return null;
   }

   public Collection<File> getCachedProjects() {
      return clone(_projectToFilesMap.keySet());
   }

   /**
    * -1 marks an uncached project, as distinct from 0 for one with no schemas. There is no lock
    * here, but getFileCountInCachedProjects calls it while holding the lock.
    */
   int getFileCountInCachedProject(File project) {
      Collection<File> files = _projectToFilesMap.get(project);
      return (files == null) ? -1 : files.size();
   }

   synchronized int getFileCountInCachedProjects() {
      int n = 0;
      for (File project : _projectToFilesMap.keySet()) {
         int count = getFileCountInCachedProject(project);
         // Skips both the -1 marker and empty projects.
         if (count > 0) {
            n += count;
         }
      }
      return n;
   }

   public synchronized Collection<SchemaTypeInfo> getCachedSchemaTypes(File schemaFile) {
      SoftReference<Collection<SchemaTypeInfo>> typesRef = _fileToTypesMap.get(schemaFile);
      Collection<SchemaTypeInfo> types = (typesRef == null) ? null : typesRef.get();
      // This is an unmodifiable view over the cached list, not a copy, so it reflects later
      // changes to that list.
      return (types == null) ? null : Collections.unmodifiableCollection(types);
   }

   /**
    * The list is stored by reference, not copied. When the file is gone, any old entry is also
    * evicted and false is returned.
    */
   synchronized boolean setCachedSchemaTypes(File schemaFile, Collection<SchemaTypeInfo> types) {
      if (!schemaFile.exists()) {
         clearTypesCache(schemaFile);
         return false;
      }

      _fileToTypesMap.put(schemaFile, new SoftReference<Collection<SchemaTypeInfo>>(types));
      return true;

   }

   public synchronized void clearTypesCache(File schemaFile) {
      _fileToTypesMap.remove(schemaFile);
   }

   synchronized int getFileCountWithTypeCache() {
      int n = 0;
      // Counts map entries, including those whose soft referent has already been reclaimed.
      for (Object obj : _fileToTypesMap.values()) {
         if (obj != null) {
            n++;
         }
      }
      return n;
   }

   synchronized File getDocumentFile(Document document) {
      return _documentFileMap.get(document);
   }

   /**
    * Returns the file that was mapped, or null if the document had no mapping.
    */
   synchronized File clearDocumentFileMap(Document document) {
      return _documentFileMap.remove(document);
   }

   synchronized void mapDocumentToFile(Document document, File file) {
      _documentFileMap.put(document, file);
   }

   /**
    * Logs at FINE level only, so nothing appears unless that level is enabled for this logger.
    */
   public void dumpMaps() {

      String indent = "  ";
      Logger logger = Logger.getLogger(SchemaCatalog.class.getName());

      {

         // summary
         logger.fine("Project to Schema Files Summary:");
         logger.fine(indent + "Number of projects: " + getCachedProjects().size());
         logger.fine(indent + "Number of files: " + getFileCountInCachedProjects());

         logger.fine("File to Types summary:");
         logger.fine(indent + "Number of files with type cache: " + getFileCountWithTypeCache());
         
         logger.fine("");

         // project-->file map
         logger.fine("Project to Schema Files mapping: ");
         for (File project : getCachedProjects()) {
            // For a cached project whose directory still exists this is the cached copy. For one
            // that was deleted it is null, and the line reports 0.
            Collection<File> projectFiles = getSchemaFilesInProject(project);
            logger.fine("Project: " + project.getPath() + " contains " + (projectFiles == null ? 0 : projectFiles.size()) + " schema files.");
         }
         
         // project-->file summary map
         logger.fine("Project to Schema Files mapping details:");
         for (File project : getCachedProjects()) {
            logger.fine("Project: " + project.getName());
            
            int n = 0;
            Collection<File> projectFiles = getSchemaFilesInProject(project);
            // Guards against the null that getSchemaFilesInProject returns for a project directory
            // that no longer exists.
            for (File file : (projectFiles == null) ? Collections.<File>emptyList() : projectFiles) {
               n++;
               Collection<SchemaTypeInfo> types = getCachedSchemaTypes(file);
               logger.fine(indent + n + ": " + (types == null ? "null" : types.size()) + " types in " + file.getAbsolutePath());
            }
         }
         
      }
      return;
   }
}
