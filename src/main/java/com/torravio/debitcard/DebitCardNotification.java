package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.hb.persistence.safe.Tusercompanyrole;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.MessageFormat;
import java.util.List;

/**
 * Creates a pending-authorization notice for every user who holds the ROL_AUTHDEBITCARD role in
 * the request's company, origin branch and origin office.
 */
public class DebitCardNotification extends MaintenanceCommand {

    private static final String TRNAUTORIZACION = "TRANSACCION PENDIENTE POR AUTORIZAR";
	
    /**
     * Matches only notices not yet processed (fproceso is null) in subsystem '16'. A match means
     * the user already has a pending notice and gets no new one.
     */
    private static final String HQL_NOTOFY = "from com.torravio.hb.persistence.safe.Tnotificationuser tn where tn.pk.cusuario=:vusuario and tn.pk.cpersona_compania=:vcompania and tn.csubsistema='16' and tn.ctransaccion=:vtransaccion and tn.fproceso is null ";


    /**
     * Requiring fhasta to equal the default expiry timestamp keeps only the role assignments that
     * are currently in force.
     */
    private static final String HQL_USERROL_BRANCH = "from com.torravio.hb.persistence.safe.Tusercompanyrole tr where tr.pk.fhasta=:vfhasta and tr.pk.crol=:vrol and "
            + "tr.pk.cpersona_compania=:cpersonacompania and tr.csucursal=:vcsucursal and tr.coficina=:vcoficina";

    public static String sqlTexto = "select tcps.VALORTEXTO from tcompaniaparametrossistema tcps where tcps.CPARAMETROSISTEMA=:name and tcps.CPERSONA_COMPANIA=:company and tcps.fhasta=:fhasta";


    public static final String TLOTEFILE = "from com.torravio.hb.persistence.lote.Tlotetransactionsfile tl where tl.codigoarchivolote != 'FINALIZADO' "
            + "and tl.estatusproceso='I' and tl.cusuario is null and tl.csubsistema_transaccion='16' and tl.ctransaccion='7020'";

	
	
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		setUser(detail);
		return detail;
	}


	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

    /**
     *
     * @param rol
     *            Rol del usuario
     * @param company
     *            Compañia
     * @param branch
     *            Sucursal Origen
     * @param office
     *            Oficina Origen
     * @return List de Usuarios Correspondientes Rol, Compañia, Sucursal y
     *         Oficina
     */
    private List<Tusercompanyrole> obtainUserRolBranch(String rol, Integer company, Integer branch, Integer office) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_USERROL_BRANCH);
        // PROPIEDADES  DE QUERY
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The ROL_AUTHDEBITCARD parameter text must be numeric. A null or non-numeric value makes
        // parseInt throw NumberFormatException.
        utilhb.setInteger("vrol", Integer.parseInt(rol));
        utilhb.setInteger("cpersonacompania", company);
        utilhb.setInteger("vcsucursal", branch);
        utilhb.setInteger("vcoficina", office);
        return utilhb.getList();
    }

    /**
     *
     * @param detail
     *            Transaccion
     * @throws Exception
     */
    private void setUser(Detail detail) throws Exception {
        // Obtenemos el rol de parametros
        String rol = ParameterHelper.getInstance().obtainParameterText("ROL_AUTHDEBITCARD", detail.getCompany());
        // Obtenemos el listado de usuarios con el rol requerido en esta compañia,
        // sucursal y oficina
        List<Tusercompanyrole> userlist = obtainUserRolBranch(rol, detail.getCompany(), detail.getOriginBranch(), detail.getOriginOffice());
        // Verificamos que exista algun usuario en esta lista
        if (!userlist.isEmpty()) {
            processTransactionFile(userlist, detail);
        } else {
            // With no user in the role, the command stops with a plain Exception naming the role,
            // and no notice is written.
            String msj = MessageFormat.format("NO EXISTE USUARIOS ASIGNADOS AL ROL {0}", rol);
            throw new Exception(msj);
        }
    }

    /**
     *
     * @param userlist
     *            Listado de usuarios
     * @param detail
     *            Transaccion
     * @throws Exception
     */
    private void processTransactionFile(List<Tusercompanyrole> userlist, Detail detail) throws Exception {
        Integer index = userlist.size();
        // Each user of the role gets the notice: the key takes the user (an empty one is null).
        for (Tusercompanyrole user : userlist) {
            boolean existNotify = validateExistNotification(user.getPk().getCusuario(), detail.getCompany());
            if (!existNotify) {
                // Creando Registro de tnotificationuser para enviar
                // la notificacion
                TnotificationuserKey tnotkey = new TnotificationuserKey(detail.getCompany(),user.getPk().getCusuario(),ApplicationDates.getDBTimestamp());
                Tnotificationuser tnotificacion = new Tnotificationuser(tnotkey);
                tnotificacion.setCsubsistema(detail.getSubsystem());
                // This must stay equal to the transaction bound in validateExistNotification. If
                // the two differ, every call adds another pending notice for each user.
                tnotificacion.setCtransaccion("2001");
                tnotificacion.setVersiontransaccion("01");
                tnotificacion.setTextonotificacion(TRNAUTORIZACION);
                tnotificacion.setNumeromensaje(detail.getMessageId());
                Helper.saveOrUpdate(tnotificacion);
            }
        }
    }

    private boolean validateExistNotification(String cusuario, Integer company) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_NOTOFY);
        utilhb.setString("vusuario", cusuario);
        // The notice that processTransactionFile saves: the request's company, transaction 2001.
        utilhb.setInteger("vcompania", company);
        utilhb.setString("vtransaccion", "2001");
        Tnotificationuser TnotifUser = (Tnotificationuser) utilhb.getObject();
        // Returns true only when a pending notice already exists for this user and company.
        return (TnotifUser != null) ? true : false;
    }


}
