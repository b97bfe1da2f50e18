/*
 * Tests a bean factory that builds objects from beans.xml on the test classpath and injects
 * references through setters. Each test rewrites that file before loading runs, so every case sees
 * only its own definitions. One test checks wiring and lookup of an unknown id. The other checks
 * the exact message init throws for each incomplete definition, and that the listener rethrows the
 * failure and prints it to stderr.
 */
package com.quadelia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class BeansFactoryTest {
	public interface Dao {
	}

	public static class DaoImpl implements Dao {
	}

	public static class Service {
		Dao dao;

		/**
		 * A property named dao resolves to this method, since a missing setter for other is
		 * reported as setOther.
		 */
		public void setDao(Dao dao) {
			this.dao = dao;
		}
	}

	private static final String SERVICE = Service.class.getName();
	private static final String DAO = DaoImpl.class.getName();

	//init()读取的/beans.xml取测试类路径中的这份
	private static void writeBeans(String beans) throws Exception {
		// Replaces the whole file each call and wraps the fragment in a beans root.
		Files.write(Paths.get("target/test-classes/beans.xml"),
				("<beans>" + beans + "</beans>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listenerCreatesAndWiresBeans() throws Exception {
		writeBeans("<bean id=\"service\" class=\"" + SERVICE + "\"><property name=\"dao\" ref=\"dao\"/></bean>"
				+ "<bean id=\"dao\" class=\"" + DAO + "\"/>");
		new BeansFactoryListener().contextInitialized(null);

		Service service = (Service) BeansFactory.getBean("service");
		assertTrue(service.dao instanceof DaoImpl);
		// The injected reference is the same instance that lookup returns, even though dao is
		// declared after service.
		assertSame(BeansFactory.getBean("dao"), service.dao);
		assertNull(BeansFactory.getBean("unknown"));
	}

	@Test
	public void initRejectsIncompleteBeansAndListenerFailsTheStart() throws Exception {
		String[][] cases = {
				{ "<bean class=\"" + DAO + "\"/>", "缺少了ID属性" },
				{ "<bean id=\"noClass\"/>", "缺少了class属性" },
				{ "<bean id=\"noName\" class=\"" + SERVICE + "\"><property ref=\"x\"/></bean>", "property缺少了name属性" },
				{ "<bean id=\"noRef\" class=\"" + SERVICE + "\"><property name=\"dao\"/></bean>", "property缺少了ref属性" },
				{ "<bean id=\"noSetter\" class=\"" + SERVICE + "\"><property name=\"other\" ref=\"otherDao\"/></bean>"
						+ "<bean id=\"otherDao\" class=\"" + DAO + "\"/>", "在" + SERVICE + "缺少了方法setOther" } };
		for (String[] c : cases) {
			writeBeans(c[0]);
			try {
				BeansFactory.init();
				// fail throws an AssertionError, which is not a RuntimeException, so a definition
				// that loads without error escapes the catch and fails the test.
				fail(c[1]);
			} catch (RuntimeException e) {
				assertEquals(c[1], e.getMessage());
			}
		}

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			// beans.xml still holds the last case from the loop, so the listener hits the setOther
			// error.
			new BeansFactoryListener().contextInitialized(null);
			fail("listener");
		} catch (RuntimeException e) {
			// The listener wraps the original exception as its cause.
			assertEquals("在" + SERVICE + "缺少了方法setOther", e.getCause().getMessage());
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString("UTF-8").contains("缺少了方法setOther"));
	}
}
