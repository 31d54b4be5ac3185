/*
 * Loads an XML configuration into static maps that the rest of the client reads by key. Parsing
 * flattens every element into objects under a dotted path such as conf.a.[0] or conf.a.b, creating
 * containers and beans empty. A second pass walks those paths in insertion order, places each
 * value into its parent list, map or bean, and resolves ref placeholders. loadConfigFile must run
 * before any getter, since config is null until then.
 */
package com.rh.client.sso.cas.client.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Filter 配置文件加载类。
 */
public final class ConfigLoader {
	
	private static Log log = LogFactory.getLog(ConfigLoader.class);
	/**
	 * Holds the top-level entries plus every flattened path without its conf prefix; rebuilt on
	 * each load.
	 */
	private static Map<String, Object> config;
	/**
	 * Holds every parsed value keyed by full path; LinkedHashMap keeps insertion order, which the
	 * merge pass relies on.
	 */
	private static Map<String, Object> objects;
	
	public static int size() {
		return config.size();
	}
	
	public static Set<String> keySet() {
		return config.keySet();
	}
	
	public static Object get(String key){
		return config.get(key);
	}
	
	public static String getString(String key){
		return (String)config.get(key);
	}
	
	/**
	 * Returns def only when the key is absent or mapped to null.
	 */
	public static Object get(String key, Object def){
		final Object value = get(key);
		return value == null ? def : value;
	}
	
	/**
	 * 同步加载xml文件
	 * @param conf 配置文件路径
	 * @param servletContext servletContext
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void loadConfigFile(final String conf, final ServletContext servletContext) {
		try {
			// Both maps are rebuilt, so a reload discards earlier entries. config is stored under
			// the path conf so that top-level children merge into it.
			config = Collections.synchronizedMap(new HashMap<String, Object>());
            objects = new LinkedHashMap<String, Object>();
            objects.put("conf", config);
            
            // xml解析配置文件
            SAXReader reader = new SAXReader();
            reader.setValidation(false);
            
			InputStream is;
			// A classpath: prefix loads from the classpath; any other path is resolved inside the
			// web application through getRealPath.
			if(conf.startsWith("classpath:"))
	            is = ConfigLoader.class.getResourceAsStream(conf.replace("classpath:", ""));
			else
				is = new FileInputStream(servletContext.getRealPath(conf));
            
            Document doc;
            try {
                doc = reader.read(is);
            } finally {
                if (is != null)
                    is.close();
            }
            Element root = doc.getRootElement();
            List<Element> elements = root.elements();
            for (Element element : elements) {
                // Each top-level element needs a name attribute, and its path becomes conf plus
                // that name.
                String path = "conf." + element.attributeValue("name");
                objects.put(path, processElement(element, path));
            }
            
            // 把对象数据中的数据提取到config中，并合并引用
            for (Map.Entry<String, Object> e : objects.entrySet()) {
                // Strips the leading conf. so conf.a.[0] is stored as a.[0]; the conf entry itself
                // has no match and keeps its name.
                config.put(e.getKey().replaceFirst("conf.", ""), e.getValue());
                merge(e.getKey(), e.getValue());
            }
		} catch (Exception e){
			// Any failure is only logged, and config keeps whatever had been loaded before the
			// error.
			log.error(e.getMessage(), e);
		}
	}
	
	// 对引用进行合并处理
	private static void merge(String path, Object value) throws Exception {
        // A Ref is swapped for the object stored at conf plus its expression, so refs name
        // top-level entries; an unknown name yields null.
        if (value == null)
            return;
        if (value instanceof Ref) {
            value = ((Ref) value).exp();
            if (value != null)
                value = objects.get("conf." + value);
        }

        // The parent is the path up to the last dot and exp is the last segment: for conf.a.b the
        // parent is conf.a and exp is b.
        int last = path.lastIndexOf(".");
        Object target = last == -1 ? objects : objects.get(path.substring(0, last));
        String exp = last == -1 ? path : path.substring(last + 1);
        // Bracketed segments insert at that index. Children are stored in parse order, so [0] then
        // [1] arrive in turn and each add fits the list's current size.
        if (exp.startsWith("[") && exp.endsWith("]")) {
            ((List<Object>) target).add(Integer.parseInt(exp.replace("[", "").replace("]", "")), value);
        } else {
            if (target instanceof Map)
                ((Map<String, Object>) target).put(exp, value);
            else { // 认为这是一个bean对象，并调用属性的set方法
                // Invokes the first public one-argument method named set plus the capitalised
                // segment; without such a method the value is dropped.
                for (Method m : target.getClass().getMethods())
                    if (m.getName().equals(getSetMethodName(exp)) && m.getParameterTypes().length == 1) {
                        m.invoke(target, value);
                        break;
                    }
            }
        }
    }
	
    // 按元素名处理详细类型
    @SuppressWarnings("unchecked")
    private static Object processElement(final Element e, final String path) throws Exception {
        final String name = e.getName();
        // The element name picks the handler, and an unknown name is read as a plain value through
        // getValue.
        if (name.equals("array") || name.equals("list")) {
            return arrayProcess(e, path);
        } else if (name.equals("map"))
        	return mapProcess(e, path);
        else if (name.equals("bean"))
            return beanProcess(e, path);
        else if (name.equals("ref"))
            return processRef(e, path);
        else
            return processValue(e, path);
    }

    // 字符串等基本对象和基本类型处理
    private static Object processValue(final Element e, final String path) throws Exception {
        return getValue(e);
    }

    // ref 引用其他对象的对象值在所有配置文件加载之后才能结束解析，所以在这里占位
    private static Object processRef(final Element e, final String path) throws Exception {
        // The ref target is read like a plain value, from the element's text or its value
        // attribute.
        return new Ref(getValue(e));
    }

    // 数组或集合处理
    private static List<Object> arrayProcess(final Element element, final String parentPath) throws Exception {
        if (element == null)
            return null;
        List<Element> elements = element.elements();
        List<Object> list = new ArrayList<Object>();
        int i =0;
        for (Element e : elements) {
            // Children get index paths such as conf.a.[0]; the returned list stays empty until
            // merge fills it.
            String path = parentPath + ".[" + i ++ + "]";
            objects.put(path, processElement(e, path));
        }
        return list;
    }

    // 集合处理
    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapProcess(final Element element, final String parentPath) throws Exception {
        if (element == null)
            return null;
        List<Element> elements = element.elements();
        Map<String,Object> map = new HashMap<String,Object>();
        for (Element e : elements) {
            // The entry key comes from the key attribute, falling back to name.
            String path = parentPath + "." + e.attributeValue("key", e.attributeValue("name"));
            objects.put(path, processElement(e, path));
        }
        return map;
    }

    // 解析 bean 定义(最复杂)
    @SuppressWarnings("unchecked")
	private static Object beanProcess(final Element element, final String parentPath) throws Exception {
        String type = element.attributeValue("type");
        List<Element> elements = element.elements();
        // Without a type attribute no bean is made and null is returned, so the children are never
        // parsed; the class needs a public no-argument constructor.
        if (type != null && type.length() != 0) {
        	Class<?> clz = Class.forName(type);
            Object bean = clz.newInstance();
            for (Element e : elements) {
                String path = parentPath + "." + e.attributeValue("name");
                objects.put(path, processElement(e, path));
            }
            return bean;
        }
        return null;
    }

    private static String getSetMethodName(String fieldName) {
        // Upper-cases the first character, so name becomes setName.
        return "set" + fieldName.replaceFirst(fieldName.substring(0, 1), fieldName.substring(0, 1).toUpperCase());
    }

    // 获取基本类型值
    private static Object getValue(final Element element) throws ParseException {
        // Trimmed text wins over the value attribute, and the element name picks the type: an int
        // element with value 5 gives Integer 5, while unknown names keep the string.
        String value = element.hasContent() ? element.getTextTrim() : element.attributeValue("value");
        String type = element.getName();
        if (type == null || type.length() == 0)
            return value;
        else if (type.equals("string"))
            return String.valueOf(value);
        else if (type.equals("String"))
            return String.valueOf(value);
        else if (type.equals("int"))
            return Integer.parseInt(value);
        else if (type.equals("Integer"))
            return Integer.valueOf(value);
        else if (type.equals("float"))
            return Float.parseFloat(value);
        else if (type.equals("Float"))
            return Float.valueOf(value);
        else if (type.equals("long"))
            return Long.parseLong(value);
        else if (type.equals("Long"))
            return Long.valueOf(value);
        else if (type.equals("short"))
            return Short.parseShort(value);
        else if (type.equals("Short"))
            return Short.valueOf(value);
        else if (type.equals("double"))
            return Double.parseDouble(value);
        else if (type.equals("Double"))
            return Double.valueOf(value);
        else if (type.equals("boolean"))
            return Boolean.parseBoolean(value);
        else if (type.equals("Boolean"))
            return Boolean.valueOf(value);
        else if (type.equals("Date")) {
            SimpleDateFormat format = new SimpleDateFormat(element.attributeValue("pattern", "yyyy-MM-dd")); // 默认格式为 yyyy-MM-dd
            // Text that does not fit the pattern throws ParseException.
            return format.parse(value);
        } else
            return value;
    }
}
