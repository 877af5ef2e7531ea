package model;

/**
 * A folder (bucket) of device media; the fragments keep the open one in AppState.currentFolder.
 */
public class MediaFolder {
}
