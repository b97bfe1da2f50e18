package com.quadelia.bean;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class BeansFactoryListener implements ServletContextListener {

	
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		
	}
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		//初始化工厂
		try {
			// Failures are only printed, so startup continues and beans that were not created come
			// back null from getBean.
			BeansFactory.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
