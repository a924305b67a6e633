/*
 * Fills a map of bean descriptors keyed by bean name by parsing a Spring XML file, either from the
 * file system or from a classpath entry, and wrapping each registered definition. Each load
 * replaces the factory but adds to the same map. Beans from earlier loads stay, and a repeated
 * name is overwritten by the later load.
 */
package com.miretra.lang.java.beandef;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

/**
 * Spring-specific implementation of BeanSource.
 */
public class SpringBeanSource implements BeanSource {

    private SpringBeanFactory beanFactory;
    String[] beanNames;

    Map<String, BeanDescriptor> beanDescriptors = new HashMap<String, BeanDescriptor>();

    @Override
    public void loadFromFile(File springBeanFile) {

        this.beanFactory = new SpringBeanFactory(new FileSystemResource(springBeanFile));
        beanNames = beanFactory.getBeanDefinitionNames();
        for (int i = 0; i < beanNames.length; i++) {
            String b = beanNames[i];
            BeanDefinition def = this.beanFactory.getBeanDefinition(b);
            beanDescriptors.put(b, new SpringBeanDescriptor(def));
        }
    }

    @Override
    @SneakyThrows
    public void loadFromClasspath(String configFile, File classPathEntry) {

        ClassLoader classLoader;

        // The resource is looked up through a class loader over just this entry, with the system
        // class loader as parent; @SneakyThrows lets a MalformedURLException from toURL escape
        // unchecked.
        classLoader = new URLClassLoader(new URL[] { classPathEntry.toURI().toURL() });
        this.beanFactory = new SpringBeanFactory(new ClassPathResource(configFile, classLoader));
        beanNames = beanFactory.getBeanDefinitionNames();
        for (int i = 0; i < beanNames.length; i++) {
            String b = beanNames[i];
            BeanDefinition def = this.beanFactory.getBeanDefinition(b);
            beanDescriptors.put(b, new SpringBeanDescriptor(def));
        }
    }

    public static boolean isValidFile(File file) {

        try {
            // Parses the whole file only to test it; the factory is discarded, and any exception
            // means false.
            new SpringBeanFactory(new FileSystemResource(file));
            return true;
        } catch (Exception e) {
            // not a readable bean definition file
        }
        return false;
    }

    @Override
    public Map<String, BeanDescriptor> getBeanDescriptors() {
        return beanDescriptors;
    }

}
