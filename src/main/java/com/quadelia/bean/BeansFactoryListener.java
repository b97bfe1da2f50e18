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
			// A failure is printed and thrown, so the container does not start the web app.
			BeansFactory.init();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
