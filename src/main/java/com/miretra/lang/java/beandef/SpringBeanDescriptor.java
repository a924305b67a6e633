/*
 * Adapts a Spring BeanDefinition to BeanDescriptor. The constructor copies property values and
 * constructor arguments into descriptor lists once. Class name, type key and factory bean name are
 * read live from the wrapped definition, so setClassName changes what the later getters return.
 */
package com.miretra.lang.java.beandef;

import com.miretra.lang.java.TypeName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;

public class SpringBeanDescriptor implements BeanDescriptor {

    private BeanDefinition beanDefinition;

    public SpringBeanDescriptor(BeanDefinition beanDef) {
        beanDefinition = beanDef;
        // Each property becomes a SpringPropertyDescriptor holding only the value string; the
        // property name is not kept.
        for (PropertyValue px : beanDef.getPropertyValues().getPropertyValues()) {
            propertyValues.add(new SpringPropertyDescriptor(px));
        }

        List args = null;
        ConstructorArgumentValues cav = beanDef.getConstructorArgumentValues();
        // Generic arguments come first, then indexed ones in the map's iteration order; the index
        // keys are dropped, so when both kinds are present a descriptor's list position need not
        // match its constructor index.
        args = cav.getGenericArgumentValues();
        if (args != null) {
            for (Iterator iter = args.iterator(); iter.hasNext();) {
                ConstructorArgumentValues.ValueHolder vh = (ConstructorArgumentValues.ValueHolder) iter.next();
                constructorArgs.add(new SpringArgumentDescriptor(vh) );
            }
        }
        Map map = cav.getIndexedArgumentValues();
        if (map != null) {
            for (Iterator iter = map.values().iterator(); iter.hasNext();) {
                ConstructorArgumentValues.ValueHolder vh = (ConstructorArgumentValues.ValueHolder) iter.next();
                constructorArgs.add(new SpringArgumentDescriptor(vh) );
            }
        }

    }

    private List<PropertyDescriptor> propertyValues = new ArrayList<PropertyDescriptor>();


    @Override
    public String getClassName() {
        if (beanDefinition.getBeanClassName( ) != null) {
            return beanDefinition.getBeanClassName();
        }
        return null;
    }

    @Override
    public List<PropertyDescriptor> getPropertyValues() {
        return propertyValues;
    }

    private List<ArgumentDescriptor> constructorArgs = new ArrayList<ArgumentDescriptor>();

    @Override
    public List<ArgumentDescriptor> getConstructorArgs() {
        return constructorArgs;
    }

    @Override
    public TypeName getTypeKey() {
        if (beanDefinition.getBeanClassName() != null) {
            // Turns the dotted class name into internal form before building the key, e.g.
            // com.example.Foo becomes com/example/Foo; with no class name the result is null.
            return TypeName.forInternalName(getClassName().replace('.', '/'));
        }
        return null;
    }

    @Override
    public String getFactoryBeanName() {
        return beanDefinition.getFactoryBeanName();
    }

    @Override
    public void setClassName(String className) {
        beanDefinition.setBeanClassName(className);
    }

}
