package dao;

import java.util.List;

import models.DocumentRecord;

/**
 * Imported documents, one row of the MediaModelDB table each, keyed in practice by their path.
 */
public interface MediaDao {
    List<DocumentRecord> getAll();

    DocumentRecord findByPath(String path);

    void insert(DocumentRecord record);

    void updateTimeByPath(String path, long time);

    void deleteByPath(String path);
}
