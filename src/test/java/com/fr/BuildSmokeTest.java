package com.fr;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BuildSmokeTest {
    @Test
    public void quartzIsRelocated() throws Exception {
        Class<?> c = Class.forName("com.fr.third.org.quartz.impl.StdSchedulerFactory");
        assertEquals("com.fr.third.org.quartz.scheduler.instanceName", c.getField("PROP_SCHED_INSTANCE_NAME").get(null));
    }
}
