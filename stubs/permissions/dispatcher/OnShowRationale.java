// Local stand-in for PermissionsDispatcher: not the real library. Marks the method that explains why the permissions are asked
// (nothing reads it: the *PermissionsDispatcher classes are written out in the app).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnShowRationale {

    String[] value();
}
