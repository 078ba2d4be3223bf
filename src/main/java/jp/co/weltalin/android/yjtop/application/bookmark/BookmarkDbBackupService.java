/*
 * Copies the bookmark database into a backup folder under the app's files directory, one file per
 * user id, then deletes older backups so that the newest two files in the folder remain. backupDb
 * chains the steps in order: make sure the folder exists, check free space, copy, list the folder,
 * pick the old files and delete each one. A failure in any step ends the chain with that error and
 * skips the rest; folder and space problems surface as BackupFileException.
 */
package jp.co.weltalin.android.yjtop.application.bookmark;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.repository.BookmarkRepository;

public class BookmarkDbBackupService {

    private final BookmarkRepository repository;
    private final File backupDir;
    private final File dbFile;

    public BookmarkDbBackupService(DomainRegistry domainRegistry, Context context) {
        this(domainRegistry.getBookmarkRepository(),
                new File(context.getFilesDir() + File.separator + "bookmark_backup"),
                context.getDatabasePath("yjabookmark3.db"));
    }

    public Completable backupDb(int userId) {
        // With no database file there is nothing to back up, so the chain completes at once
        // without touching the folder.
        if (!dbFile.exists()) return Completable.complete();

        return ensureBackupDir()
                .andThen(checkStorage())
                .andThen(repository.copyFile(dbFile, backupDir.getAbsolutePath(), "yjabookmark3.db." + userId))
                .andThen(repository.getFileNames(backupDir.getAbsolutePath()))
                .flatMapObservable(filenames -> pruneOldBackups(filenames, 2, "yjabookmark3.db." + userId))
                .flatMapCompletable(repository::deleteFile);
    }

    private Completable checkStorage() {
        // Free space must cover the database size plus a fixed margin, or the copy never starts.
        return repository.hasEnoughSpace(backupDir.getAbsolutePath(), dbFile.length() + 0x6400000)
                .flatMapCompletable(enoughSpace -> enoughSpace ? Completable.complete() : Completable.error(new BackupFileException("storage is full")));
    }

    private Observable<String> pruneOldBackups(List<String> filenames, int leaveCount, String written) {
        // If the folder holds no more than leaveCount files, nothing is deleted.
        if (leaveCount >= filenames.size()) return Observable.empty();
        // Files sort newest first by modification time, the one just written first of all and
        // equal times by name, and the first leaveCount are kept, so only the oldest backups are
        // emitted.
        return Observable.fromIterable(filenames)
                .toSortedList((s1, s2) -> {
                    int byTime = Long.compare(lastModified(s2, written), lastModified(s1, written));
                    return byTime != 0 ? byTime : s2.compareTo(s1);
                })
                .flatMapObservable(list -> Observable.fromIterable(list.subList(leaveCount, list.size())));
    }

    private long lastModified(String filename, String written) {
        File file = new File(filename);
        // Time stamps are coarse, so the backup just written counts as the newest.
        if (file.getName().equals(written)) return Long.MAX_VALUE;
        // A missing file gets 0 from File.lastModified and so sorts as the oldest.
        return file.lastModified();
    }

    private Completable ensureBackupDir() {
        return repository.existsDirectory(backupDir.getAbsolutePath()).flatMapCompletable(exists -> exists ? Completable.complete() : createBackupDir());
    }

    private Completable createBackupDir() {
        return repository
                .createDirectory(backupDir.getAbsolutePath())
                .onErrorResumeNext((Function<Throwable, CompletableSource>) throwable -> Completable.error(new BackupFileException("Can't create dir: " + backupDir.getAbsolutePath())));
    }

    /**
     * Takes its collaborators directly; the public constructor derives them from the registry and
     * the context.
     */
    BookmarkDbBackupService(BookmarkRepository repository, File backupDir, File dbFile) {
        this.repository = repository;
        this.backupDir = backupDir;
        this.dbFile = dbFile;
    }

    class BackupFileException extends Exception {
        BackupFileException(String message) {
            super(message);
        }
    }
}
