/*
 * Builds a static registry of objects from a classpath XML resource, then wires them together.
 * init reads each child of the root as a bean, creates an instance of its class and stores it
 * under its id. It also records each nested element's name and ref as a pending injection. The
 * pending injections are applied only after every bean exists, so a ref may name a bean declared
 * later in the file. getBean returns null for any id not stored, including every id before init
 * has run.
 */
package com.quadelia.bean;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

//创建的bean、依赖注入
public class BeansFactory {
	   //存放bean
	private static Map<String,Object> beans = new Hashtable<String,Object>();
	
	public static Object getBean(String id){
		
		return beans.get(id);
	}
	
	
	public static void init() throws  Exception{
			//依赖注入
			List<String[]> properties = new ArrayList<String[]>();
			// The leading slash makes getResourceAsStream resolve from the classpath root rather
			// than from this class's package.
			String filename = "/beans.xml";
			
			SAXReader reader = new SAXReader();
			//不解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc;
			try (InputStream in = BeansFactory.class.getResourceAsStream(filename)) {
				doc = reader.read(in);
			}
			Element rootElement = doc.getRootElement();//获取根元素
			
			Iterator<Element> it = rootElement.elementIterator();//获取子元素(bean)
			while (it.hasNext()){
				Element beanElment = it.next();//获取到了<bean>
				
				Attribute idAtt = beanElment.attribute("id");//获取到id属性
				if(idAtt==null){
					throw new RuntimeException("缺少了ID属性");
				}
				
				String  id = idAtt.getValue();//获取到了id的值
				
				Attribute  classAtt = beanElment.attribute("class");//获取到class属性
				if(classAtt==null){
					throw new RuntimeException("缺少了class属性");
				}
				
				String className = classAtt.getValue();//获取到完整类名
				
				// The class needs a public no-argument constructor, and a repeated id replaces the
				// earlier object when it is stored.
				Object obj = Class.forName(className).newInstance();
				
				//bean创建完成，放到容器中 map key-->值 【bookDao】+obj
				beans.put(id, obj);
				
				Iterator<Element> propertyIt = beanElment.elementIterator();//获取<bean>的所有子元素
				
				if (propertyIt != null) {
					while (propertyIt.hasNext()) {
						Element  propertyElement = propertyIt.next();
						
						Attribute nameAtt = propertyElement.attribute("name");//获取到name属性
						if(nameAtt==null){
							throw new RuntimeException("property缺少了name属性");
						}	
						String name = nameAtt.getValue();//获取到name属性的值
						Attribute refAtt = propertyElement.attribute("ref");//获取到ref属性
						if(refAtt==null){
							throw new RuntimeException("property缺少了ref属性");
						}	
						String  ref = refAtt.getValue();//获取到ref属性的值
						// Entries are kept as {bean id, property name, ref id} triples because the
						// referenced bean may not have been created yet.
						properties.add(new String[]{id,name,ref});
					}
				
				}
				
				
				
			
			}
				//所有bean创建完成后再进行依赖注入
				for(String[] ps:properties){
					String id = ps[0];
					String name = ps[1];
					String ref = ps[2];
					
					Object  targetObj  = beans.get(id);
					Object valueObj= beans.get(ref);
					
					// For example, name "bookDao" gives "setBookDao".
					String methodName = "set"+name.substring(0,1).toUpperCase() +name.substring(1);//拼接setter方法名
					
					//按值对象实现的接口查找setter方法
					Class[] interfaces = valueObj.getClass().getInterfaces();
					   
					Method m = null;
					// Only the interfaces the ref bean's class declares directly are tried, in
					// order, and the first one with a matching public one-argument setter on the
					// target wins, so a setter typed with the concrete class is never matched.
					for(Class cls:interfaces){
						try {
							m=targetObj.getClass().getMethod(methodName, cls);//通过反射获取方法
						} catch (Exception e) {
						}
						
						if(m!=null){
							break;
						}
					}
					
					// Also reached when the ref bean's class declares no interfaces, since the
					// loop above then never runs.
					if(m==null){
						throw new RuntimeException("在"+targetObj.getClass().getName()+
								"缺少了方法"+methodName);
					}
					//方法执行 :调用bookService中的setBookDao方法，传入的值对象为bookDao
					m.invoke(targetObj, valueObj);
				}
		System.out.println("初始化工厂完成");
		System.out.println(beans);
	}

}
