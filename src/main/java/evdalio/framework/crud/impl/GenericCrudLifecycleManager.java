/*
 * Registers an injected DefaultCrudInterceptor as the default interceptor of an injected
 * DAOInterceptorManager when the component starts. Both setters must be called before
 * initComponent runs.
 */
package evdalio.framework.crud.impl;

import evdalio.core.dao.DAOInterceptorManager;
import evdalio.core.ioc.MIOCComponentLifecycleManager;

public class GenericCrudLifecycleManager implements MIOCComponentLifecycleManager {
    
    private DefaultCrudInterceptor defaultCrudInterceptor;

    private DAOInterceptorManager daoInterceptorManager;

    @Override
    public void initComponent() {
        // Throws NullPointerException if setDaoInterceptorManager was not called first. destroy
        // does not unregister the interceptor.
        daoInterceptorManager.registerDefaultInterceptor(defaultCrudInterceptor);
    }

    @Override
    public void destroy() {
    }

    public void setDefaultCrudInterceptor(DefaultCrudInterceptor defaultCrudInterceptor) {
        this.defaultCrudInterceptor = defaultCrudInterceptor;
    }

    public void setDaoInterceptorManager(DAOInterceptorManager daoInterceptorManager) {
        this.daoInterceptorManager = daoInterceptorManager;
    }
    
}
