package app.db.mgr;

/**
 * Base of the DAOs; the shared connection is DbHolder's database.
 */
public class BaseDao extends DbHolder {
}
