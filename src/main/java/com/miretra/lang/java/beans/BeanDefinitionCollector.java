/*
 * Reads Spring bean definition files, from disk or from inside an archive, through
 * SpringBeanFactory. Every bean is kept under its name in one insertion-ordered map that each load
 * adds to.
 */
package com.miretra.lang.java.beans;

import com.miretra.lang.java.beandef.SpringBeanFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Collects the bean definitions of Spring bean definition files; a bean read later replaces one of
 * the same name.
 */
public class BeanDefinitionCollector implements BeanDefinitionIndex {

	private final Map<String, BeanDefinition>
		definitions = new LinkedHashMap<>();

	public void load(File file) {
		add(new FileSystemResource(file));
	}

	public void load(String path, File archive) throws Exception {
		// The null parent keeps the application's own classpath out of the lookup. The loader is
		// closed when add returns, so the file must be fully read by then.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { archive.toURI().toURL() }, null)) {
			add(new ClassPathResource(path, loader));
		}
	}

	private void add(Resource resource) {
		SpringBeanFactory factory = new SpringBeanFactory(resource);
		for (String name : factory.getBeanDefinitionNames()) {
			definitions.put(name, new BeanDefinition(factory.getBeanDefinition(name)));
		}
	}

	public Map<String, BeanDefinition> getDefinitions() {
		return definitions;
	}
}
