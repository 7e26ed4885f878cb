/*
 * Exercises the database singleton: saving and finding projects, updating them, listing their
 * sample rows, finding the row with the most devices, and deleting a project together with its
 * rows. Each test first asserts the store is empty, which holds only if the manager follows the
 * new Application of each test.
 */
package com.norribex.meterboxprobes.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each test starts empty: the manager must follow the new Application of every test.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseMangerTest {
    /**
     * JUnit creates a new instance for every test, so this lookup runs again for each test.
     */
    private final DataBaseManger db = DataBaseManger.getInstance();

    @Test
    public void projectsAreSavedFoundAndUpdated() {
        assertTrue(db.getAllHistoryDataBeans().isEmpty());
        HistoryBean first = history("Hall", "2024-05-01 10:00:00");
        HistoryBean second = history("Roof", "2024-05-02 09:00:00");
        // Ids are positive and grow in save order.
        assertTrue(first.getId() > 0 && second.getId() > first.getId());

        first.setNote("north side");
        first.setImagePath("/x/a.jpg");
        db.saveOrUpdateProject(first);
        HistoryBean found = db.findProject(first.getId());
        assertEquals("Hall", found.getProjectName());
        assertEquals("2024-05-01 10:00:00", found.getCreateTime());
        assertEquals("north side", found.getNote());
        assertEquals("/x/a.jpg", found.getImagePath());
        assertEquals(2, db.getAllHistoryDataBeans().size());
        // An unknown id gives null, not an exception.
        assertNull(db.findProject(-1));
    }

    @Test
    public void rowsComeOldestFirstWithTheirMaxAndGoWithTheirProject() {
        assertTrue(db.getAllHistoryDataBeans().isEmpty());
        HistoryBean hall = history("Hall", "2024-05-01 10:00:00");
        HistoryBean roof = history("Roof", "2024-05-02 09:00:00");
        String id = hall.getId() + "";
        data(id, "t1", 2);
        data(id, "t2", 3);
        data(id, "t3", 3);
        data(id, "t4", 1);
        data(roof.getId() + "", "r1", 5);

        List<DataBean> rows = db.findDataBeansByHistoryId(id);
        assertEquals(4, rows.size());
        assertEquals("t1", rows.get(0).getTime());
        assertEquals("t4", rows.get(3).getTime());
        // "t2" and "t3" both have 3 devices, the largest count; "t3" is returned, so on a tie the
        // later row wins.
        DataBean max = db.findMaxDataBean(id);
        assertEquals("t3", max.getTime());
        assertEquals("[{\"device_name\":\"t3\"}]", max.getDeviceContent());

        db.deleteProject(hall);
        assertNull(db.findProject(hall.getId()));
        assertTrue(db.findDataBeansByHistoryId(id).isEmpty());
        // With no rows left, the maximum is null rather than an exception.
        assertNull(db.findMaxDataBean(id));
        assertEquals(1, db.findDataBeansByHistoryId(roof.getId() + "").size());
        assertEquals(1, db.getAllHistoryDataBeans().size());
    }

    private static HistoryBean history(String name, String time) {
        HistoryBean bean = new HistoryBean();
        bean.setProjectName(name);
        bean.setCreateTime(time);
        bean.setHistoryType(DataBeanType.Standard);
        bean.save();
        return bean;
    }

    /**
     * The device count becomes both the device and unit sizes, and the time is written into the
     * device JSON so the test can tell which row was returned.
     */
    private static void data(String historyId, String time, int devices) {
        DataBean bean = new DataBean();
        bean.setDatatype(DataBeanType.Standard);
        bean.setHistoryId(historyId);
        bean.setTime(time);
        bean.setDeviceSize(devices);
        bean.setUnitSize(devices);
        bean.setDeviceContent("[{\"device_name\":\"" + time + "\"}]");
        bean.setUnitContent("[]");
        bean.setJsonContent("[]");
        bean.save();
    }
}
