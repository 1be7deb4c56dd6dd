/*
 * Reads serialized objects while mapping class names onto current classes from CommDao's
 * changed-class list. This lets objects written under another package name load as the current
 * com.selmetix classes.
 */
package com.selmetix.db.adapter;

import com.selmetix.db.CommDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;

/**
 * 反序列化对象流，将类名已变更的 com.selmetix. 实体类映射到当前的类
 */
public class CustomObjectInputStream extends ObjectInputStream {

  public CustomObjectInputStream() throws IOException, SecurityException {
    super();
  }

  public CustomObjectInputStream(InputStream in) throws IOException {
    super(in);
  }

  @Override
  public Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    String clsName = desc.getName();

    List<Class<?>> excludes = CommDao.getInstance().getChangedClassList();
    for (Class<?> cls : excludes) {
      String clsName1 = cls.getSimpleName();
      String clsName2 = cls.getName();
      // Example: a stream name "x.y.Foo" resolves to a listed class com.selmetix.a.Foo because it
      // ends with "Foo". The first match in list order wins.
      if (clsName.endsWith(clsName1) && clsName2.startsWith("com.selmetix.")) {
        return cls;
      }
    }

    // Names that match no listed class fall back to the standard class lookup.
    return super.resolveClass(desc);
  }
}
