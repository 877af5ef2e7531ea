package database;

import android.content.Context;

import com.tv.casting.lg.screenmirroring.database.AppDatabase;

import java.util.List;

import dao.DeviceDao;
import dao.MediaDao;
import model.DeviceModel;
import model.MediaItem;
import models.DocumentRecord;

/**
 * Saved TVs and imported documents, on the DAOs of the one AppDatabase. Every call queries the
 * database, so callers run it off the main thread.
 */
public class DeviceManager {
    private final DeviceDao deviceDao;
    private final MediaDao mediaDao;

    private DeviceManager(Context context) {
        AppDatabase database = AppDatabase.getInstance(context);
        deviceDao = database.deviceDao();
        mediaDao = database.mediaDao();
    }

    public static DeviceManager with(Context context) {
        return new DeviceManager(context);
    }

    /** Every saved TV, in a list the caller may change. */
    public List<DeviceModel> getAllDevices() {
        return deviceDao.getAll();
    }

    /** Returns the new row's uid. */
    public long insertDevice(DeviceModel device) {
        return deviceDao.insert(device);
    }

    /** Writes the device's values to the row with its uid; null does nothing. */
    public void updateDevice(DeviceModel device) {
        if (device != null) {
            deviceDao.update(device);
        }
    }

    public void deleteDevice(DeviceModel device) {
        deviceDao.delete(device);
    }

    /**
     * The stored row for the device: by uid when it has one, otherwise (a device built from a
     * connected TV) by IP address. Null when none matches.
     */
    public DeviceModel getDevice(DeviceModel device) {
        if (device == null) {
            return null;
        }
        return device.getUid() != 0 ? deviceDao.findByUid(device.getUid()) : deviceDao.findByIp(device.getIp());
    }

    /** Writes the device's values over the matching stored row, which keeps its uid. */
    public void replaceDevice(DeviceModel device) {
        DeviceModel saved = getDevice(device);
        if (saved != null) {
            device.setUid(saved.getUid());
            deviceDao.update(device);
        }
    }

    public DeviceModel getDeviceByIp(String ip) {
        return deviceDao.findByIp(ip);
    }

    public List<DocumentRecord> getAllDocuments() {
        return mediaDao.getAll();
    }

    /** The stored record with the same path, or null. */
    public DocumentRecord findDocument(DocumentRecord record) {
        return mediaDao.findByPath(record.getPath());
    }

    public void insertDocument(DocumentRecord record) {
        mediaDao.insert(record);
    }

    /** Sets the time of the stored record with the same path. */
    public void updateDocument(DocumentRecord record) {
        mediaDao.updateTimeByPath(record.getPath(), record.getTime());
    }

    /** Deletes the stored record with the item's path. */
    public void delete(MediaItem item) {
        mediaDao.deleteByPath(item.getPath());
    }
}
