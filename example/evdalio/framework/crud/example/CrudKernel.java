/*
 * Builds one wired set of the library's services over a JDBC URL. One executor, data dictionary
 * and interceptor manager are shared by the three DAOs, the CRUD service and the default
 * interceptor, so all of them work on one connection and one list of hooks. The order of
 * construction matters. Each DAO gets its executor before use, "numberSystem" is registered before
 * any create looks it up, and initComponent runs last, once the interceptor is fully set. The
 * public fields let callers run raw SQL, register extra interceptors and seed the cache.
 */
package evdalio.framework.crud.example;

import evdalio.core.cache.CacheManager;
import evdalio.core.dao.DAOExecutor;
import evdalio.core.dao.DAOInterceptorManager;
import evdalio.core.dao.DAOQueryHelper;
import evdalio.core.dao.DAOSupport;
import evdalio.core.dao.PersistenceManager;
import evdalio.core.dao.QueryManager;
import evdalio.core.datadict.DataDictionaryManager;
import evdalio.core.ioc.MKernelIOCFactory;
import evdalio.core.numbering.NumberSystemManager;
import evdalio.core.trace.TraceProducer;
import evdalio.framework.crud.impl.DefaultCrudInterceptor;
import evdalio.framework.crud.impl.GenericBatchCrudDefaultService;
import evdalio.framework.crud.impl.GenericCrudDefaultService;
import evdalio.framework.crud.impl.GenericCrudLifecycleManager;

/**
 * Does the evdalio kernel's part for this library: creates the stand-in core on a database,
 * registers the numbering service the entities name, wires the library's classes through their
 * setters and starts its lifecycle manager.
 */
public class CrudKernel {

	/**
	 * A new in-memory database, made from schema.sql, for each kernel.
	 */
	public static final String DEFAULT_URL = "jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	/**
	 * It keeps a single connection, and an unnamed H2 in-memory database lives only as long as
	 * that connection. Sharing this one executor therefore keeps every component on the same
	 * database.
	 */
	public final DAOExecutor daoExecutor = new DAOExecutor();
	public final DAOInterceptorManager daoInterceptorManager = new DAOInterceptorManager();
	public final CacheManager cacheManager = new CacheManager();
	/**
	 * Typed on Object so that one service handles every entity class; callers cast what it
	 * returns.
	 */
	public final GenericCrudDefaultService<Object> crudService = new GenericCrudDefaultService<Object>();
	public final GenericBatchCrudDefaultService<Object> batchService = new GenericBatchCrudDefaultService<Object>();

	public CrudKernel(String jdbcUrl) {
		TraceProducer tracer = new TraceProducer();
		DataDictionaryManager dataDictionaryManager = new DataDictionaryManager();
		QueryManager queryManager = new QueryManager();
		DAOQueryHelper daoQueryHelper = new DAOQueryHelper();
		PersistenceManager persistenceManager = new PersistenceManager();
		daoExecutor.setUrl(jdbcUrl);
		for (DAOSupport dao : new DAOSupport[] { queryManager, daoQueryHelper, persistenceManager }) {
			dao.setDaoExecutor(daoExecutor);
			dao.setDataDictionaryManager(dataDictionaryManager);
		}
		// Only the persistence manager is handed the interceptor manager here, so the hooks run
		// around its writes.
		persistenceManager.setDaoInterceptorManager(daoInterceptorManager);
		// The name matches @AutoGenerator(generator = "numberSystem") on the entities. The tests
		// expect the first created article to get id 1 from each new kernel.
		MKernelIOCFactory.getIocContainer().registerService("numberSystem", new NumberSystemManager());

		crudService.setPersistenceManager(persistenceManager);
		crudService.setQueryManager(queryManager);
		crudService.setDataDictionaryManager(dataDictionaryManager);
		crudService.setDaoQueryHelper(daoQueryHelper);
		crudService.setTracer(tracer);
		crudService.setDaoInterceptorManager(daoInterceptorManager);
		crudService.setEhCacheManager(cacheManager);

		// The batch service shares the same persistence and query managers, so its writes go to
		// the same database as crudService.
		batchService.setPersistenceManager(persistenceManager);
		batchService.setQueryManager(queryManager);
		batchService.setTracer(tracer);

		DefaultCrudInterceptor interceptor = new DefaultCrudInterceptor();
		interceptor.setDaoExecutor(daoExecutor);
		interceptor.setDataDictionaryManager(dataDictionaryManager);
		interceptor.setTracer(tracer);
		GenericCrudLifecycleManager lifecycleManager = new GenericCrudLifecycleManager();
		lifecycleManager.setDefaultCrudInterceptor(interceptor);
		lifecycleManager.setDaoInterceptorManager(daoInterceptorManager);
		// The tests show that after this call, BEFORE INSERT hooks spread an article's channelIds
		// into its channels. The wiring above must be complete before this call is made.
		lifecycleManager.initComponent();
	}
}
