// Local stand-in for PermissionsDispatcher: not the real library. A pending request the
// rationale dialog goes on with or drops.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
