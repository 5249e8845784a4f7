package app.account;

import androidx.work.e_2;
import androidx.work.f_2;
import androidx.work.m_2;
import androidx.work.t;
import androidx.work.u;

import app.auth.HealthProfile;
import app.sync.SyncScheduler;
import f.b.b_2;
import f.b.i_2;
import f.b.g0.a_2;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.HealthInfoDao;
import tended.tended.sync.workers.UpdateHealthWorker;

public class HealthRepository {
    private HealthInfoDao dao;
    private t workManager;
    private d.c.c.f_2 jsonSerializer;

    public HealthRepository(TendedDatabase database,
                            t workManager,
                            d.c.c.f_2 jsonSerializer) {
        dao = database.defaultDao();
        this.workManager = workManager;
        this.jsonSerializer = jsonSerializer;
    }

    b_2 initProfile(final HealthProfile profile) {
        return b_2.c(new a_2() {
            @Override
            public void run() {
                if(profile != null) {
                    profile.setAge(1);
                    dao.insert(profile);
                }
                else {
                    HealthProfile newProfile = new HealthProfile();
                    newProfile.setAge(1);
                    dao.insert(newProfile);
                }
            }
        });
    }

    public b_2 saveHealthProfile(final HealthProfile profile, final boolean updateProfile) {
        return b_2.c(new a_2() {
            @Override
            public void run() {
                if(updateProfile) {
                    profile.setAge(1);
                    dao.update(profile);
                }
            }
        }).a(b_2.c(new a_2() {
            @Override
            public void run() {
                t manager = workManager;
                f_2 policy = f_2.REPLACE;
                u.a_2<m_2.a_2, m_2> requestBuilder =
                        new m_2.a_2(UpdateHealthWorker.class);
                e_2.a_2 inputBuilder = new e_2.a_2();
                inputBuilder.a("health_json",
                        jsonSerializer.a(profile));
                manager.a(
                        "health_update",
                        policy,
                        requestBuilder
                                .a(inputBuilder.a())
                                .a(SyncScheduler.buildNetworkConstraints())
                                .a());
            }
        }));
    }

    public i_2<HealthProfile> observeHealthProfile() {
        return dao.getHealthInfo();
    }
}
