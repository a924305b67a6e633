/*
 * Exposes a bean definition's class name, type key, property values, constructor arguments and
 * factory bean name, and lets the class name be replaced.
 */
package com.miretra.lang.java.beandef;

import com.miretra.lang.java.TypeName;

import java.util.List;

public interface BeanDescriptor {

    public String getClassName();

    public TypeName getTypeKey();

    public List<PropertyDescriptor> getPropertyValues();

    public List<ArgumentDescriptor> getConstructorArgs();

    public String getFactoryBeanName();
    
    public void setClassName(String name);
}
