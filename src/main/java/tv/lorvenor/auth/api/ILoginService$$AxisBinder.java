package tv.lorvenor.auth.api;

import tv.athena.core.axis.AxisBinder;

/**
 * Ignores the class argument and creates a new tv.lorvenor.auth.service.LoginServiceImpl on every
 * call.
 */
public final class ILoginService$$AxisBinder implements AxisBinder<tv.lorvenor.auth.api.ILoginService> {
  @Override
  public tv.lorvenor.auth.api.ILoginService buildAxisPoint(Class<tv.lorvenor.auth.api.ILoginService> service) {
    return new tv.lorvenor.auth.service.LoginServiceImpl();
  }
}
