package dao;

import java.util.List;

import model.DeviceModel;

/**
 * Saved TVs, one row of the DeviceDetailModel table each.
 */
public interface DeviceDao {
    List<DeviceModel> getAll();

    DeviceModel findByUid(long uid);

    DeviceModel findByIp(String ip);

    long insert(DeviceModel device);

    void update(DeviceModel device);

    void delete(DeviceModel device);
}
